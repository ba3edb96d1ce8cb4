package com.dorbefen.locationmanager.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-process topic bus: listeners subscribe to a name and receive every value emitted under it,
 * synchronously on the emitting thread, in subscription order.
 */
public final class TSEventBus {
    private static final TSEventBus INSTANCE = new TSEventBus();

    public interface Listener {
        void onEvent(Object value);
    }

    /**
     * The topic table is concurrent, but each topic's LinkedHashMap is not. Every access to a
     * listener map locks on that map. The LinkedHashMap keeps subscription order.
     */
    private final ConcurrentHashMap<String, Map<String, Listener>> topics = new ConcurrentHashMap<>();

    public static TSEventBus get() {
        return INSTANCE;
    }

    /** Subscribes and returns the id that off() takes. */
    public String on(String name, Listener listener) {
        // A new random id per call, so the same listener subscribed twice is stored and called
        // twice.
        String id = UUID.randomUUID().toString();
        // Topic maps are created on first subscribe and never removed here, even after their last
        // listener leaves.
        Map<String, Listener> listeners = topics.computeIfAbsent(name, k -> new java.util.LinkedHashMap<>());
        synchronized (listeners) {
            listeners.put(id, listener);
        }
        return id;
    }

    public void off(String name, String id) {
        Map<String, Listener> listeners = topics.get(name);
        if (listeners == null) return;
        synchronized (listeners) {
            listeners.remove(id);
        }
    }

    public void emit(String name, Object value) {
        Map<String, Listener> listeners = topics.get(name);
        // Emitting on a topic nobody subscribed to does nothing.
        if (listeners == null) return;
        Listener[] snapshot;
        synchronized (listeners) {
            // Copied under the lock and called outside it. A listener can subscribe or unsubscribe
            // during emit without a ConcurrentModificationException; the change applies from the
            // next emit.
            snapshot = listeners.values().toArray(new Listener[0]);
        }
        for (Listener listener : snapshot) {
            listener.onEvent(value);
        }
    }
}
