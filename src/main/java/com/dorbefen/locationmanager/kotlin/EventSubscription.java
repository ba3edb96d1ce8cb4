/*
 * Runs a cancel callback when the subscription is closed; later close calls return early. Equality
 * and hashing are by identity, so each subscription stays a distinct element when storeIn adds it
 * to a Set.
 */
package com.dorbefen.locationmanager.kotlin;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EventSubscription implements AutoCloseable {
    private final Function0<Unit> cancel;
    private volatile boolean cancelled;

    public EventSubscription(Function0<Unit> cancel) {
        this.cancel = cancel;
    }

    @Override
    public void close() {
        if (this.cancelled) {
            return;
        }
        // Set before invoking the callback, so a close made from inside the callback on the same
        // thread returns early.
        this.cancelled = true;
        this.cancel.invoke();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    public final EventSubscription storeIn(Set<EventSubscription> set) {
        set.add(this);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }
}
