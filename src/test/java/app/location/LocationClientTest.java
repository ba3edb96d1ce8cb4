/*
 * Checks the location client from GeofenceMonitorProvider under Robolectric. Fixes are injected
 * through the LocationManager shadow and the main looper is idled so they are delivered. Results
 * come back either as task results or as broadcasts to the receiver registered in setUp. The
 * update and geofence tests also remove their registration and check that further fixes send
 * nothing. result() reads a task through a success listener, so a task that fails or never
 * finishes breaks its size assertion.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.GeofenceBuilder;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.CancellationTokenSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import locationapi.CurrentLocationRequest;
import services.GeofenceMonitorProvider;
import services.GeofenceTransitionEvent;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import tasks.TaskSource;

/** The location client as the library obtains it, against the stand-in device fed through LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {
    private Application app;
    private LocationManager locationManager;
    private LocationClient client;
    private final List<Intent> received = new ArrayList<>();
    private PendingIntent pendingIntent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the client is obtained, since location requests need it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        client = GeofenceMonitorProvider.getClient(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("test.LOCATION"), Context.RECEIVER_NOT_EXPORTED);
        // Mutable so the client can put LocationResult or geofence extras into the broadcast; the
        // package makes the intent explicit for the receiver that is not exported.
        pendingIntent = PendingIntent.getBroadcast(app, 0, new Intent("test.LOCATION").setPackage(app.getPackageName()),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Test
    public void lastLocationIsTheFixLocationManagerHolds() {
        // Before any fix the client has nothing to return and succeeds with null.
        assertNull(result(client.getLastLocation()));
        feed(42.87, 74.59);
        assertEquals(42.87, ((Location) result(client.getLastLocation())).getLatitude(), 1e-9);
    }

    @Test
    public void currentLocationIsAFixFedAfterTheCallElseNullAfterTheDuration() {
        final CurrentLocationRequest request = new CurrentLocationRequest(0L, 2, 100, 5000L, false, 0, null, null);
        final TaskImpl fed = client.getCurrentLocation(request, new CancellationTokenSource().token);
        // Idling lets the request register before the fix is fed, so this fix counts as one that
        // arrives after the call.
        idle();
        feed(42.87, 74.59);
        assertEquals(74.59, ((Location) result(fed)).getLongitude(), 1e-9);

        final TaskImpl none = client.getCurrentLocation(request, new CancellationTokenSource().token);
        idle();
        // The second call gets no fix; idling 5001 ms, just past the 5000 in the request, ends it
        // with a null result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
        assertNull(result(none));
    }

    @Test
    public void aFailureAfterTheTokenCancelledTheRequestIsIgnored() {
        final CancellationTokenSource cancellation = new CancellationTokenSource();
        final TaskSource source = new TaskSource(cancellation.token);
        ((TaskImpl) cancellation.token.argument).trySetResult(null);
        // By now the token's task is already completed, so the listener sees a cancelled request
        // and must leave source.task without an exception.
        final TaskImpl failed = new TaskImpl();
        failed.trySetException(new IllegalStateException("no fix"));
        new LocationTaskListener(source).onTaskResult(failed);
        assertNull(source.task.getException());
    }

    @Test
    public void updatesReachTheReceiverAsLocationResultsUntilRemoved() {
        client.requestLocationUpdates(LocationRequest.create(), pendingIntent);
        idle();
        feed(42.87, 74.59);
        feed(42.88, 74.60);
        // One broadcast arrives for each fix fed while the registration is active.
        assertEquals(2, received.size());
        final LocationResult batch = LocationResult.extractResult(received.get(1));
        assertEquals(42.88, batch.getLastLocation().getLatitude(), 1e-9);
        // A location broadcast does not parse as a geofence transition, so a receiver can tell the
        // two kinds apart.
        assertNull(GeofenceTransitionEvent.fromIntent(received.get(1)));

        client.removeLocationUpdates(pendingIntent);
        idle();
        feed(42.89, 74.61);
        // The count stays at 2 because a fix fed after removal sends nothing.
        assertEquals(2, received.size());
    }

    @Test
    public void geofenceSendsExitAfterAFixInsideUntilRemoved() {
        final GeofenceBuilder builder = new GeofenceBuilder();
        builder.requestId = "home";
        builder.setCircularRegion(42.87, 74.59, 100f);
        builder.setExpirationDuration(-1L);
        // Only exit transitions are requested, matching event.transition 2 below; the first fix is
        // about 14 m from the centre, inside the 100 m radius, so it sends nothing.
        builder.transitionTypes = 2;
        client.addGeofences(new GeofencingRequest(Collections.singletonList(builder.build()), 0, null), pendingIntent);
        idle();
        feed(42.8701, 74.5901);
        assertTrue(received.isEmpty());
        // 0.01 degrees north is about 1.1 km away, outside the circle, so the exit fires with this
        // fix as the triggering location.
        feed(42.88, 74.59);
        assertEquals(1, received.size());
        final GeofenceTransitionEvent event = GeofenceTransitionEvent.fromIntent(received.get(0));
        assertEquals(2, event.transition);
        assertEquals("home", ((GeofenceTriggerEntry) event.triggeringGeofences.get(0)).identifier);
        assertEquals(42.88, event.triggeringLocation.getLatitude(), 1e-9);

        client.removeGeofences(pendingIntent);
        idle();
        feed(42.8701, 74.5901);
        feed(42.88, 74.59);
        assertEquals(1, received.size());
    }

    /**
     * The fix is stamped one second in the past, and idling after simulateLocation lets the main
     * looper deliver it before the caller asserts.
     */
    private void feed(double latitude, double longitude) {
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis() - 1000L);
        shadowOf(locationManager).simulateLocation(fix);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The task's result, through a success listener on the main thread. */
    private static Object result(TaskImpl task) {
        final List<Object> results = new ArrayList<>();
        task.addOnSuccessListener(TaskExecutors.DEFAULT, results::add);
        idle();
        assertEquals(1, results.size());
        return results.get(0);
    }
}
