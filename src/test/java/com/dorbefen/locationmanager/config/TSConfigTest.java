/*
 * Exercises TSConfig under Robolectric: edits through Config or an Editor, saving to shared
 * preferences and reloading, JSON updates key by key, the accuracy-mode switch, and reset with its
 * change events. Every test enters test mode first and clears the test flags afterwards, so
 * settings from one test do not carry into the next. Reloading is checked by calling resetStatics
 * and then getInstance, and the test expects the new instance to show every saved value.
 */
package com.dorbefen.locationmanager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.event.ConfigChangeEvent;
import com.dorbefen.locationmanager.kotlin.config.Config;
import com.dorbefen.locationmanager.location.filter.LocationFilterPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TSConfigTest {
    /**
     * One Robolectric application context serves both TSConfig and the raw shared-preferences
     * lookup, so both read the same store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TSConfig.enterTestMode();
    }

    @After
    public void tearDown() {
        TSConfig.clearTestFlags();
    }

    @Test
    public void anEditPersistsAndANewInstanceHydratesIt() {
        new Config(context).edit(editor -> {
            editor.getGeolocation().setDistanceFilter(50f);
            editor.getGeolocation().getFilter().setPolicy(LocationFilterPolicy.Conservative);
            editor.getApp().getNotification().setTitle("Tracking");
            editor.getHttp().setUrl("http://127.0.0.1:8080/locations");
            return Unit.INSTANCE;
        });
        // Enabled state is set on the instance, apart from the edit, and the test expects it to be
        // saved as well.
        TSConfig.getInstance(context).setEnabled(true);

        // After resetStatics, getInstance has no cached object, so the assertions below only pass
        // if each value came back from storage.
        TSConfig.resetStatics();
        TSConfig hydrated = TSConfig.getInstance(context);
        assertEquals(50f, hydrated.geo().distanceFilter, 0f);
        assertEquals(LocationFilterPolicy.Conservative.id, hydrated.geo().filter.policy);
        assertEquals("Tracking", hydrated.app().notification().title);
        assertEquals("http://127.0.0.1:8080/locations", hydrated.http().url);
        assertTrue(hydrated.getEnabled());
        // A config loaded from state that was already saved is not reported as a first boot.
        assertFalse(hydrated.isFirstBoot());
    }

    @Test
    public void nothingPersistsUntilReady() {
        // With test mode off, the config is not ready, so commit changes the values in memory but
        // writes nothing under STATE_JSON_KEY.
        TSConfig.setTestMode(false);
        TSConfig config = TSConfig.getInstance(context);
        Editor editor = config.edit();
        editor.geo().setStopTimeout(9);
        editor.commit();
        assertEquals(9, config.geo().stopTimeout);
        assertFalse(context.getSharedPreferences(TSConfig.PREFS_NAME, Context.MODE_PRIVATE).contains(TSConfig.STATE_JSON_KEY));
    }

    @Test
    public void updateWithJSONObjectLetsAGroupedKeyWinAndSkipsUnknownKeys() throws Exception {
        TSConfig config = TSConfig.getInstance(context);
        // The flat distanceFilter 5 and the grouped geolocation.distanceFilter 20 collide, and the
        // test expects 20. The flat stopTimeout 9 has no grouped rival and is applied. The string
        // "30" converts to 30.0, and "bogus" matches no key.
        config.updateWithJSONObject(new JSONObject("{\"distanceFilter\": 5, \"stopTimeout\": 9, \"bogus\": 1,"
                + " \"geolocation\": {\"distanceFilter\": 20, \"stationaryRadius\": \"far\", \"filter\": {\"maxImpliedSpeed\": \"30\"}}}"));
        assertEquals(20f, config.geo().distanceFilter, 0f);
        assertEquals(9, config.geo().stopTimeout);
        assertEquals(30d, config.geo().filter.maxImpliedSpeed, 0d);
        // a value that does not convert falls back to the key's default
        assertEquals(25, config.geo().stationaryRadius);
        // Unknown keys are dropped, not stored, so even the full export from toJson(true) has no
        // "bogus" entry.
        assertFalse(config.toJson(true).has("bogus"));
    }

    @Test
    public void switchingToCLAccuracyConvertsDesiredAccuracyOnce() {
        TSConfig config = TSConfig.getInstance(context);
        // Turning on CL accuracy rewrites desiredAccuracy to -1, and androidDesiredAccuracy maps
        // that value back to 100.
        config.setUseCLLocationAccuracy(true);
        assertTrue(config.geo().useCLLocationAccuracy);
        assertEquals(-1, config.geo().desiredAccuracy);
        assertEquals(100, config.geo().androidDesiredAccuracy());
        config.setUseCLLocationAccuracy(false);
        // Switching off and on again leaves desiredAccuracy at -1, so the conversion does not run
        // a second time on an already converted value.
        config.setUseCLLocationAccuracy(true);
        assertEquals(-1, config.geo().desiredAccuracy);
    }

    @Test
    public void resetEmitsTheChangedKeys() {
        TSConfig config = TSConfig.getInstance(context);
        Editor editor = config.edit();
        editor.geo().setDistanceFilter(50f);
        editor.http().setUrl("http://127.0.0.1:8080/locations");
        editor.commit();

        List<String> changed = new ArrayList<>();
        List<Object> urls = new ArrayList<>();
        // The empty topic receives a ConfigChangeEvent for any key, while the "url" topic receives
        // only url's new value. Each on returns a token, and off uses it in the finally block so
        // neither listener outlives the test.
        String all = config.on("", ConfigChangeEvent.class, event -> changed.addAll(event.changedKeys));
        String url = config.on("url", Object.class, urls::add);
        try {
            config.reset();
            // Across reset and the empty commit, the test expects only the two keys edited away
            // from their defaults to be reported, in the order distanceFilter then url. The url
            // listener gets the restored empty value, and distanceFilter returns to 10.
            config.edit().commit();
        } finally {
            config.off("", all);
            config.off("url", url);
        }
        assertEquals(Arrays.asList("distanceFilter", "url"), changed);
        assertEquals(Arrays.asList(""), urls);
        assertEquals(10f, config.geo().distanceFilter, 0f);
    }
}
