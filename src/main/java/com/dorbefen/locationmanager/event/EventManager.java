package com.dorbefen.locationmanager.event;

import android.content.Context;
import android.os.Looper;

import com.dorbefen.locationmanager.lifecycle.LifecycleManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.scheduler.ScheduleEvent;
import com.dorbefen.locationmanager.util.TSEventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * Central event bus for TSLocationManager.
 *
 * <p>Delivery is gated by <em>two</em> readiness signals:</p>
 * <ol>
 *   <li><b>Headless state</b> — owned by {@link LifecycleManager}.
 *       When {@code isHeadlessConfirmed()} is true events are routed to
 *       {@link HeadlessEventTx} instead of being dispatched in-process.
 *       The {@link #ready()} handshake is ignored in this state.</li>
 *   <li><b>Client handshake</b> — owned by EventManager. Used only when the
 *       lifecycle is not headless. Set by {@link #ready} when the client
 *       signals it is ready. Reset when LifecycleManager reports leaving
 *       headless.</li>
 * </ol>
 *
 * <p>In addition, a pause/resume gate driven by the event bus can hold back
 * all delivery.</p>
 */
public final class EventManager {

    // =====================================================================
    //  Debug logging
    // =====================================================================
    // When enabled, EventManager logs its state transitions.
    // Toggle via setDebug(boolean). Default false.
    public static final String LOG_PREFIX = "   \uD83D\uDEDC";

    /**
     * Read from any thread without locking, so volatile makes a toggle visible to emitters and the
     * main-thread drainer at once.
     */
    public static volatile boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    // =====================================================================
    //  Configuration
    // =====================================================================

    public static final int DRAIN_BATCH_SIZE = 25;

    /** Last-write-wins for latest-state events. Bounds queue growth. */
    public static final java.util.Set<String> STICKY_EVENTS = new java.util.HashSet<String>() {{
        // Only these names are coalesced: while buffered, at most one queued entry per name exists
        // and a later emit overwrites its payload in place.
        add("providerchange");
        add("enabledchange");
        add("authorization");
        add("connectivitychange");
    }};

    // =====================================================================
    //  Types
    // =====================================================================

    public interface EventListener<T> {
        void onEvent(T event) throws JSONException;
    }

    /**
     * Copy-on-write list: writers replace the whole unmodifiable list under the lock, so readers
     * iterate a stable snapshot without locking and a listener may add or remove listeners during
     * delivery.
     */
    public static final class ListenerList<T> {
        public volatile List<T> listeners = Collections.emptyList();

        public synchronized void add(T l) {
            List<T> next = new ArrayList<>(listeners);
            next.add(l);
            listeners = Collections.unmodifiableList(next);
        }

        public synchronized void remove(T l) {
            // Nothing to remove from an empty list, so skip the copy. Removing an absent listener
            // still copies and republishes an equal list.
            if (listeners.isEmpty()) return;
            List<T> next = new ArrayList<>(listeners);
            // List.remove drops only the first equal element, so a listener added twice must be
            // removed twice.
            next.remove(l);
            listeners = Collections.unmodifiableList(next);
        }

        public List<T> snapshot() { return listeners; }

        public synchronized void clear() { listeners = Collections.emptyList(); }

        public boolean isEmpty() { return listeners.isEmpty(); }
    }

    public static final class QueuedEvent {
        public final String eventName;
        /**
         * Volatile because enqueue overwrites a buffered sticky payload under the queue lock while
         * the drainer reads it outside that lock.
         */
        public volatile Object payload;

        public QueuedEvent(String eventName, Object payload) {
            this.eventName = eventName;
            this.payload = payload;
        }
    }

    // =====================================================================
    //  Singleton
    // =====================================================================

    public static volatile EventManager INSTANCE;
    public final Context context;

    public EventManager(@androidx.annotation.NonNull Context context) {
        // Holding the application context keeps the singleton from pinning an Activity.
        this.context = context.getApplicationContext();
        ensureSubscriptions();

        // Start paused if the foreground-service launch gate is closed; the
        // headless state is taken from LifecycleManager and tracked via its callback.
        this.gatePaused = com.dorbefen.locationmanager.service.FgsLaunchGate.isServiceLaunchGateClosed();
        // The headless cache is seeded before the callback is registered, so a change between
        // these two lines is picked up only by the next callback.
        LifecycleManager lm = LifecycleManager.getInstance(this.context);
        this.headless = lm.isHeadlessConfirmed();
        lm.onHeadlessChange(headlessChangeCallback);
    }

    public static EventManager getInstance(@androidx.annotation.NonNull Context context) {
        // Unsynchronized fast path; createInstance rechecks under the class lock, so racing first
        // callers still end up with one instance.
        if (INSTANCE == null) {
            INSTANCE = createInstance(context.getApplicationContext());
        }
        return INSTANCE;
    }

    public static void resetInstance(@androidx.annotation.NonNull Context context) {
        // Forces an instance to exist before dropping it, and detaches it from the LifecycleManager
        // callback and the pause/resume subscriptions.
        EventManager old = getInstance(context);
        LifecycleManager.getInstance(old.context).removeHeadlessChange(old.headlessChangeCallback);
        TSEventBus.get().off("tslm:event_delivery:pause", old.pauseSubscription);
        TSEventBus.get().off("tslm:event_delivery:resume", old.resumeSubscription);
        INSTANCE = null;
    }

    public static synchronized EventManager createInstance(@androidx.annotation.NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EventManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    // =====================================================================
    //  State
    // =====================================================================

    public volatile boolean headless = false;
    /** Registered with LifecycleManager; kept so that resetInstance can remove it. */
    public final java.util.function.Consumer<Boolean> headlessChangeCallback = this::onHeadlessChange;

    /**
     * Listener lists are created lazily per event name and never removed from this map except by
     * clearAll.
     */
    public final ConcurrentHashMap<String, ListenerList<EventListener<?>>> listenersByEvent =
            new ConcurrentHashMap<>();

    // Guarded by queue
    public final ArrayDeque<QueuedEvent> queue = new ArrayDeque<>();
    /**
     * Index into queue for sticky names: a name is present here exactly while its single
     * QueuedEvent is still in queue, and both are changed together under the queue lock.
     */
    public final Map<String, QueuedEvent> stickyByName = new HashMap<>();

    /**
     * Identity-keyed, so two listeners that are equal() are tracked separately. Removing the same
     * listener registered under two event names drops its only entry.
     */
    public final Map<EventListener<?>, Boolean> registeredListeners =
            Collections.synchronizedMap(new IdentityHashMap<EventListener<?>, Boolean>());

    public final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
    public final AtomicBoolean draining = new AtomicBoolean(false);
    /**
     * A single stable Runnable instance so reset() can cancel pending yields with removeCallbacks.
     */
    public final Runnable drainRunnable = this::drain;

    /**
     * Epoch counters to prevent stale ready signals at boundaries.
     *
     * A {@link #ready()} call marks the client ready for the current
     * {@code headlessEpoch}. Leaving headless increments the epoch, so
     * delivery stays closed until the client calls {@link #ready()} again.
     */
    public final AtomicInteger headlessEpoch = new AtomicInteger(0);
    /**
     * Starts at -1 against headlessEpoch 0, so out of headless, delivery stays closed until the
     * first ready() call.
     */
    public final AtomicInteger clientReadyEpoch = new AtomicInteger(-1);

    /**
     * Soft event-delivery gate (pause/resume).
     *
     * Independent of {@link #headless}. When paused, {@link #emit} buffers
     * everything regardless of {@link LifecycleManager#isHeadlessConfirmed()},
     * and the drainer is blocked by {@link #isDeliveryOpen}. Even when
     * headless is active, the gate prevents HeadlessEvents from firing.
     */
    public volatile boolean gatePaused = false;

    // =====================================================================
    //  Event-bus subscriptions + pause/resume handlers
    // =====================================================================

    public volatile String pauseSubscription = "";
    public volatile String resumeSubscription = "";

    /**
     * Idempotently ensure the pause/resume subscriptions are active.
     * Safe to call from any entry point; no-op once established.
     */
    public final void ensureSubscriptions() {
        // Lock-free fast path once both ids are set; the block below rechecks each id under the
        // lock so concurrent callers subscribe at most once.
        if (pauseSubscription != null && !pauseSubscription.isEmpty()
         && resumeSubscription != null && !resumeSubscription.isEmpty()) {
            return;
        }
        synchronized (this) {
            if (pauseSubscription == null || pauseSubscription.isEmpty()) {
                pauseSubscription = TSEventBus.get().on(
                        "tslm:event_delivery:pause",
                        (o) -> {
                            // Pausing only flips the flag; emits start buffering and any running
                            // drain stops at its next isDeliveryOpen check.
                            gatePaused = true;
                            logDebug(LOG_PREFIX + " \u23F8\uFE0F " + describeState("EVENT_DELIVERY_PAUSE"));
                        });
            }
            if (resumeSubscription == null || resumeSubscription.isEmpty()) {
                resumeSubscription = TSEventBus.get().on(
                        "tslm:event_delivery:resume",
                        (o) -> {
                            gatePaused = false;
                            logDebug(LOG_PREFIX + " \u25B6\uFE0F " + describeState("EVENT_DELIVERY_RESUME"));
                            // Resuming must schedule a drain, because events buffered while paused
                            // are not otherwise flushed until the next ready or headless change.
                            scheduleDrain();
                        });
            }
        }
    }

    private static boolean isStickyEvent(String eventName) {
        return STICKY_EVENTS.contains(eventName);
    }

    public final int queueSize() {
        synchronized (queue) {
            return queue.size();
        }
    }

    /**
     * Gate predicate: should events be flowing (either to in-process
     * listeners or to headless callbacks)?
     *
     * <ul>
     *   <li><b>Headless confirmed</b> → events go to {@code HeadlessEventTx};
     *       the client handshake ({@link #clientReadyEpoch} /
     *       {@link #headlessEpoch}) is irrelevant. Only the pause gate
     *       applies.</li>
     *   <li><b>Not headless</b> → delivery is open only once the client
     *       has called {@link #ready()} for the current headless epoch and
     *       the pause gate is open.</li>
     * </ul>
     */
    public final boolean isDeliveryOpen() {
        // Headless state is read live from LifecycleManager rather than from the cached headless
        // field, so a change is honoured even before the callback arrives.
        if (LifecycleManager
                .getInstance(context).isHeadlessConfirmed()) {
            return !this.gatePaused;
        }
        // Example: after one exit from headless, headlessEpoch is 1 while clientReadyEpoch is
        // still 0, so delivery stays closed until ready() sets it to 1.
        return this.clientReadyEpoch.get() == this.headlessEpoch.get()
                && !this.gatePaused;
    }

    public final void logState(String reason) {
        logDebug(describeState(reason));
    }

    // =====================================================================
    //  Listener management
    // =====================================================================

    public <T> void addListener(String eventName, EventListener<T> listener) {
        // putIfAbsent then get keeps concurrent first registrations for one name on the same list.
        listenersByEvent.putIfAbsent(eventName, new ListenerList<EventListener<?>>());
        ListenerList<EventListener<?>> listeners = listenersByEvent.get(eventName);
        if (listeners != null) listeners.add(listener);
        registeredListeners.put(listener, Boolean.TRUE);
    }

    public <T> void removeListener(String eventName, EventListener<T> listener) {
        ListenerList<EventListener<?>> listeners = listenersByEvent.get(eventName);
        if (listeners != null) listeners.remove(listener);
        registeredListeners.remove(listener);
    }

    /** Clears all listeners for the specified event (removes them from tracking). */
    public void removeListeners(String eventName) {
        ListenerList<EventListener<?>> listeners = listenersByEvent.get(eventName);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // The tracking entries are removed from the snapshot before the clear, so every listener
        // dropped from the list also leaves registeredListeners.
        for (EventListener<?> l : listeners.snapshot()) {
            registeredListeners.remove(l);
        }
        listeners.clear();
    }

    public void clearAll() {
        // Drops the per-name lists outright, so a ListenerList captured by a pending main-thread
        // post still delivers to its old snapshot.
        listenersByEvent.clear();
        registeredListeners.clear();
    }

    @Deprecated
    public void clearListeners(String eventName) {
        removeListeners(eventName);
    }

    // =====================================================================
    //  Headless state (notified by LifecycleManager)
    // =====================================================================

    /**
     * Listener callback for {@link LifecycleManager} headless state changes.
     *
     * <ol>
     *   <li>Update the internal {@code headless} cache.</li>
     *   <li><b>If entering headless:</b> schedule a drain so buffered
     *       events are forwarded to {@code HeadlessEventTx}.</li>
     *   <li><b>If leaving headless:</b> increment {@link #headlessEpoch}.
     *       Prevents a stale {@link #ready()} signal from a previous
     *       cycle from being counted across a headless boundary.</li>
     * </ol>
     */
    public final void onHeadlessChange(final boolean isHeadless) {
        // The previous value distinguishes a real exit from a repeated not-headless notification,
        // which must not bump the epoch.
        final boolean previouslyHeadless = this.headless;
        this.headless = isHeadless;

        if (isHeadless) {
            // ENTERING headless. Schedule a drain so events that
            // accumulated get forwarded to HeadlessEventTx.
            logDebug(describeState("onHeadlessChange:enter"));
            // Headless delivery ignores the client handshake, so buffered events can flow at once
            // if the pause gate is open.
            scheduleDrain();
            return;
        }

        // LEAVING headless — only act if we were actually headless before.
        if (!previouslyHeadless) {
            return;
        }
        logDebug(describeState("onHeadlessChange:exit"));
        logDebug(describeState("onHeadlessChange:exit(before++)"));
        // Bumping the epoch invalidates the earlier ready(), so events buffer again until the
        // client re-signals.
        headlessEpoch.incrementAndGet();
        logDebug(describeState("onHeadlessChange:exit(after++)"));
    }

    // =====================================================================
    //  Emit
    // =====================================================================

    public <T> void emitLocationSuccess(T payload) { emit("location", payload); }

    public <T> void emitLocationError(T payload) { emit("locationerror", payload); }

    public <T> void emit(String eventName, T payload) {
        // Normalize LocationErrorEvent → raw Integer error code.
        if ("locationerror".equals(eventName) && payload instanceof LocationErrorEvent) {
            // Listeners of locationerror receive the integer code instead of the event object,
            // both on direct delivery and when buffered.
            payload = (T) (Object) ((LocationErrorEvent) payload).errorCode;
        }

        // Always ensure pause/resume listeners are wired before we check gate state.
        // This makes pause/resume state robust to early emits.
        ensureSubscriptions();

        // Open-gate path: route (headless bus when headless, listeners otherwise).
        if (isDeliveryOpen()) {
            // A buffered copy of a sticky event is superseded by this newer one.
            if (isStickyEvent(eventName)) {
                // Without this, a stale buffered value could be drained after the newer one was
                // delivered, leaving listeners on the old state.
                synchronized (queue) {
                    QueuedEvent existing = stickyByName.remove(eventName);
                    if (existing != null) {
                        queue.remove(existing);
                    }
                }
            }
            route(eventName, payload);
            return;
        }

        // Closed-gate path: buffer until the gate reopens.
        logDebug(LOG_PREFIX + " BUF " + describeState("buffer:" + eventName));
        // Buffering does not schedule a drain; buffered events wait until ready, resume or
        // entering headless triggers one.
        enqueue(eventName, payload);
    }

    // =====================================================================
    //  Ready / buffering
    // =====================================================================

    /**
     * Public signal from the client that it is ready to receive
     * events. <strong>Effect depends on lifecycle mode:</strong>
     *
     * <ul>
     *   <li><b>Headless confirmed</b> → no-op.</li>
     *   <li><b>Otherwise</b> → sets {@code clientReadyEpoch = headlessEpoch}
     *       if they differ, and schedules a drain.</li>
     * </ul>
     */
    public void ready() {
        logDebug(describeState("ready:called"));

        // HEADLESS GUARD: the client handshake must not touch
        // clientReadyEpoch while headless.
        if (LifecycleManager
                .getInstance(context).isHeadlessConfirmed()) {
            logDebug(describeState("ready:ignored(headless)"));
            return;
        }

        // Reads and set are not atomic together; an epoch bump between them can leave
        // clientReadyEpoch at the older value, keeping delivery closed.
        final int epoch = headlessEpoch.get();
        final int prev = clientReadyEpoch.get();
        // Repeated ready() calls in the same epoch neither re-set the epoch nor schedule another
        // drain.
        if (prev == epoch) {
            return;
        }
        // Keep internal representation consistent with isDeliveryOpen().
        clientReadyEpoch.set(epoch);
        logDebug(describeState("ready:set"));
        scheduleDrain();
    }

    // =====================================================================
    //  Reset
    // =====================================================================

    /**
     * Clears queue + listeners and resets readiness/epoch state.
     */
    public void reset() {
        clearAll(); // listeners and their tracking

        // Restores the initial closed handshake: -1 never equals 0, so not-headless delivery waits
        // for ready().
        clientReadyEpoch.set(-1);
        headlessEpoch.set(0);
        gatePaused = false;
        // Cleared only after its last return, a drain already running on the main thread can still
        // set it and keep routing its current batch.
        draining.set(false);

        // Cancels only pending drainRunnable posts. Drains posted through scheduleDrain use a
        // separate method reference and stay queued.
        handler.removeCallbacks(drainRunnable);

        // Subscription ids are kept, so ensureSubscriptions() stays a no-op.

        synchronized (queue) {
            queue.clear();
            stickyByName.clear();
        }
    }

    // =====================================================================
    //  Core: route
    // =====================================================================

    /**
     * Routes an event to either the headless transport or in-process dispatch.
     *
     * <p>When {@link LifecycleManager#isHeadlessConfirmed()} is {@code true},
     * headless-capable events are fired through {@link HeadlessEventTx} and
     * the in-process listener list is not touched.</p>
     *
     * <p>Otherwise events go to the in-process listener list via {@link #dispatch}.</p>
     */
    public final void route(String eventName, Object payload) {
        if (LifecycleManager
                .getInstance(context).isHeadlessConfirmed()) {
            // Only events that have a headless counterpart are forwarded.
            if (!HeadlessEvent.isHeadlessEvent(eventName)) {
                return;
            }

            // For schedule events, pass ScheduleEvent.getState() rather than
            // the ScheduleEvent wrapper.
            Object jsPayload = payload;
            if ("schedule".equals(eventName)
                    && payload instanceof ScheduleEvent) {
                jsPayload = ((ScheduleEvent) payload).getState();
            }

            HeadlessEventTx.fire(new HeadlessEvent(context, eventName, jsPayload));
            return;
        }

        dispatch(eventName, payload);
    }

    /**
     * Delivers a payload to a specific listener list; used when dispatch
     * has to hop onto the main thread.
     */
    public final void deliverTo(ListenerList<EventListener<?>> listeners, Object payload) {
        notifyListeners(listeners, payload);
    }

    // =====================================================================
    //  Core: dispatch
    // =====================================================================

    public final <T> void dispatch(String eventName, T payload) {
        // No gate check here: callers go through route(), which only
        // reaches this when not headless.
        TSLog.logger.debug("  \uD83D\uDEDC \u26A1\uFE0F " + eventName);
        ListenerList<EventListener<?>> listeners = listenersByEvent.get(eventName);
        if (listeners == null || listeners.isEmpty()) return;

        // Listeners always run on the main thread; off-main callers post, so delivery is
        // asynchronous and ordered with other main-thread posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListeners(listeners, payload);
        } else {
            // The list object is captured now but its contents are read when the post runs, so
            // listeners added before then also receive it.
            handler.post(() -> deliverTo(listeners, payload));
        }
    }

    public final <T> void notifyListeners(ListenerList<EventListener<?>> listeners, T payload) {
        for (EventListener<?> listener : listeners.snapshot()) {
            try {
                @SuppressWarnings("unchecked")
                EventListener<T> typed = (EventListener<T>) listener;
                typed.onEvent(payload);
            } catch (Throwable e) {
                TSLog.logger.error(TSLog.error("EventManager: listener threw exception"), e);
            }
        }
    }

    // =====================================================================
    //  Buffering / draining
    // =====================================================================

    public final void enqueue(String eventName, Object payload) {
        synchronized (queue) {
            if (isStickyEvent(eventName)) {
                QueuedEvent existing = stickyByName.get(eventName);
                // The existing entry keeps its original queue position, so a sticky event drains
                // where it was first buffered, carrying the latest payload.
                if (existing != null) {
                    existing.payload = payload;
                    return;
                }
            }
            QueuedEvent qe = new QueuedEvent(eventName, payload);
            queue.addLast(qe);
            if (isStickyEvent(eventName)) stickyByName.put(eventName, qe);
        }
    }

    /** Render an {@link EventManager} state snapshot. */
    public final String describeState(final String where) {
        final boolean headlessConf = LifecycleManager
                .getInstance(context).isHeadlessConfirmed();
        final int he = headlessEpoch.get();
        final int ce = clientReadyEpoch.get();
        final int qs;
        synchronized (queue) { qs = queue.size(); }
        return "EventManager{" + where + "} headlessConfirmed=" + headlessConf
                + " gatePaused=" + gatePaused + " headlessEpoch=" + he
                + " clientReadyEpoch=" + ce
                + " buffered=" + qs;
    }

    public static void logDebug(String msg) {
        if (debug) {
            TSLog.logger.debug(msg);
        }
    }

    public final void scheduleDrain() {
        // Always hops to the main thread, so drains do not run concurrently with each other or
        // with main-thread dispatch.
        handler.post(this::requestDrain);
    }

    public final void requestDrain() {
        drain();
    }

    /** Starts a drain only when delivery is open and no drain is running. */
    public final void startDrainIfIdle() {
        // The compare-and-set lets only one caller start a drain; others return while one is
        // running.
        if (!isDeliveryOpen() || !draining.compareAndSet(false, true)) {
            return;
        }
        drain();
    }

    public final void drain() {
        // If we're not deliverable right now (either to a listener or to the
        // headless bus), mark the drainer idle and let the next scheduled
        // drain re-kick it.
        if (!isDeliveryOpen()) {
            draining.set(false);
            return;
        }

        // We're the active drainer for this loop iteration.
        if (!draining.get()) {
            // Plain get then set, not compare-and-set. drain() itself does not exclude a second
            // drainer; exclusion relies on all drains running on the main thread.
            draining.set(true);
        }

        // Take a batch under lock
        List<QueuedEvent> batch = new ArrayList<>(DRAIN_BATCH_SIZE);
        int remaining;
        synchronized (queue) {
            // Nothing buffered: go idle.
            if (queue.isEmpty()) {
                draining.set(false);
                return;
            }

            logDebug(LOG_PREFIX + " DRAIN begin " + describeState("drainBegin"));
            int taken = 0;
            while (taken < DRAIN_BATCH_SIZE && !queue.isEmpty()) {
                QueuedEvent qe = queue.removeFirst();
                if (isStickyEvent(qe.eventName)) {
                    // Unindexed once taken, so a sticky emit arriving during the batch queues a
                    // fresh entry instead of mutating one already being routed.
                    stickyByName.remove(qe.eventName);
                }
                batch.add(qe);
                taken++;
            }
            // Captured under the lock; events added after this are picked up by the yield or by a
            // later scheduled drain.
            remaining   = queue.size();
        }

        // Route batch (outside queue lock)
        for (int i = 0; i < batch.size(); i++) {
            QueuedEvent qe = batch.get(i);
            // If the gate closed mid-batch, stop.
            if (!isDeliveryOpen()) {
                // Events taken but not yet routed go back to the front of the queue, in order; a
                // sticky one stays only if no newer one was buffered meanwhile.
                synchronized (queue) {
                    for (int j = batch.size() - 1; j >= i; j--) {
                        QueuedEvent back = batch.get(j);
                        if (isStickyEvent(back.eventName) && stickyByName.putIfAbsent(back.eventName, back) != null) continue;
                        queue.addFirst(back);
                    }
                }
                draining.set(false);
                return;
            }
            route(qe.eventName, qe.payload);
        }

        // Yield then continue if more remain and we're still open.
        if (remaining > 0 && isDeliveryOpen()) {
            logDebug(LOG_PREFIX + " DRAIN yield " + describeState("drainYield"));
            // Batching at 25 and reposting lets other main-thread work run between batches; e.g.
            // 60 buffered events drain as 25, 25 and 10 over three main-loop turns.
            handler.post(drainRunnable);
        } else {
            logDebug(LOG_PREFIX + " DRAIN end   " + describeState("drainEnd"));
            draining.set(false);
        }
    }

}
