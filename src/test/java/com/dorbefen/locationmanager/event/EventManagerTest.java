/*
 * Tests EventManager's buffering and routing under Robolectric. setUp clears the LifecycleManager
 * and EventManager singletons so each test builds a fresh manager in test mode. In the foreground
 * (an activity set up), emitted events are held until ready and then drained on the main looper in
 * order; a pause on TSEventBus stops a drain mid-batch and a resume continues it, and a sticky
 * event keeps its first place but takes its latest payload. With headless enabled and no activity,
 * events go to the default EventBus as HeadlessEvent instead of to listeners.
 */
package com.dorbefen.locationmanager.event;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.calvenia.bus_kg.MainActivity;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.lifecycle.LifecycleManager;
import com.dorbefen.locationmanager.util.TSEventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects what listeners receive, in delivery order.
     */
    private final List<Object> received = new ArrayList<>();

    /** A host app's receiver of headless events. */
    public static class HeadlessReceiver {
        public final List<HeadlessEvent> events = new ArrayList<>();

        @Subscribe
        public void onHeadlessEvent(HeadlessEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        TSConfig.enterTestMode();
        // Both singletons are cleared so a new manager sees the lifecycle state created in this
        // test.
        LifecycleManager.instance = null;
        EventManager.INSTANCE = null;
    }

    @After
    public void tearDown() {
        TSConfig.clearTestFlags();
    }

    /** The manager while the app's activity runs. */
    private EventManager inForeground() {
        EventManager manager = EventManager.getInstance(context);
        // Setting up the activity puts the app in the foreground, so events go to listeners rather
        // than headless.
        Robolectric.buildActivity(MainActivity.class).setup();
        return manager;
    }

    @Test
    public void holdsEventsUntilReadyThenDeliversThemInOrder() {
        EventManager manager = inForeground();
        manager.addListener("location", received::add);
        manager.emit("location", "a");
        manager.emit("location", "b");
        // Idling the main looper before ready delivers nothing: events stay buffered.
        shadowOf(getMainLooper()).idle();
        assertTrue(received.isEmpty());

        // ready drains the buffer, and the drain runs once the looper idles, keeping emit order.
        manager.ready();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "b"), received);
    }

    @Test
    public void aPauseDuringADrainKeepsTheRestOfTheBatchForTheResume() {
        EventManager manager = inForeground();
        manager.addListener("location", e -> {
            received.add(e);
            // The pause is emitted from inside the listener while "a" is delivered, so "b" and "c"
            // stay buffered until the resume below.
            if ("a".equals(e)) TSEventBus.get().emit("tslm:event_delivery:pause", null);
        });
        manager.emit("location", "a");
        manager.emit("location", "b");
        manager.emit("location", "c");
        manager.ready();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("a"), received);

        TSEventBus.get().emit("tslm:event_delivery:resume", null);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "b", "c"), received);
    }

    @Test
    public void aBufferedStickyEventKeepsItsPlaceWithTheLatestPayload() {
        EventManager manager = inForeground();
        manager.addListener("providerchange", received::add);
        manager.addListener("location", received::add);
        manager.emit("providerchange", 1);
        manager.emit("location", "x");
        // The second providerchange replaces the payload of the buffered one and keeps its first
        // place, so 2 is delivered before "x".
        manager.emit("providerchange", 2);

        manager.ready();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(2, "x"), received);
    }

    @Test
    public void routesToTheHeadlessTransportWhenHeadless() {
        Editor editor = TSConfig.getInstance(context).edit();
        // Headless routing is enabled and committed before the manager is created.
        editor.app().setEnableHeadless(true);
        editor.commit();
        EventManager manager = EventManager.getInstance(context);
        manager.addListener("location", received::add);
        // no activity starts: headless is confirmed
        shadowOf(getMainLooper()).idle();

        HeadlessReceiver receiver = new HeadlessReceiver();
        // A receiver on the default EventBus catches the HeadlessEvent objects the manager posts.
        EventBus.getDefault().register(receiver);
        try {
            manager.emit("location", "a");
            // An unknown event name is not forwarded, so the receiver gets exactly one event.
            manager.emit("unknown", "b");
            shadowOf(getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
        assertEquals(1, receiver.events.size());
        assertEquals("location", receiver.events.get(0).name);
        assertEquals("a", receiver.events.get(0).payload);
        // In headless mode, listeners added with addListener receive nothing.
        assertTrue(received.isEmpty());
    }
}
