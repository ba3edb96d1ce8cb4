package app.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import actions.SwitchAction;
import apicalls.ListenerKey;
import binder.BaseProxy;
import features.Feature;
import locationapi.CurrentLocationRequest;
import locationapi.LastLocationRequest;
import locationapi.LocationCallbackRegistration;
import services.GeofenceTransitionEvent;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import tasks.TaskSource;

/**
 * Stand-in code, not the project's own: the Play services location service of the device, which is
 * not available here. One per application, on the main thread (apiclient.ApiClient runs the calls
 * there). It takes its fixes from Android's LocationManager (the passive provider, which sees every
 * fix) and answers the last and the current location, sends location updates to PendingIntents (a
 * LocationResult extra) and checks geofences on each fix (the transition intent is read by
 * services.GeofenceTransitionEvent). It answers its own methods, and app.location's remote calls
 * through getService(), a local Binder for the location manager codes that they send. Its activity
 * recognition is derived from the fixes' speed: a change of activity goes to the activity update
 * PendingIntents.
 */
public final class LocationServiceClient
{
    private static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    private static final Status SUCCESS = new Status(0, null, null, null);
    private static LocationServiceClient instance;

    public final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Binder binder = new ServiceBinder();
    private final Map<TaskSource, Runnable> waiting = new LinkedHashMap<>();
    private final Map<PendingIntent, Updates> updates = new LinkedHashMap<>();
    private final List<LocationCallbackRegistration> callbacks = new ArrayList<>();
    private final List<Fence> fences = new ArrayList<>();
    private final List<PendingIntent> activityUpdates = new ArrayList<>();
    private int activity = DetectedActivity.UNKNOWN;
    private boolean listening;

    private LocationServiceClient(final Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationServiceClient of(final Context context) {
        final Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new LocationServiceClient(application);
        }
        return instance;
    }

    public Feature[] getAvailableFeatures() {
        return new Feature[] { new Feature("location_updates_with_callback", 1L), new Feature("get_last_location_with_request", 1L) };
    }

    public IInterface getService() {
        return new LocationManagerProxy(this.binder);
    }

    /** No listener registrations are kept here, so none is found. */
    public void removeListener(final ListenerKey key, final boolean flag, final TaskSource source) throws RemoteException {
        source.setResult(Boolean.FALSE);
    }

    public void getCurrentLocation(final CurrentLocationRequest request, final SwitchAction cancellationToken, final TaskSource source) {
        requirePermission();
        final Location cached = lastLocation(request.maxUpdateAgeMillis);
        if (cached != null) {
            source.setResult(cached);
            return;
        }
        listen();
        final Runnable timeout = () -> answer(source, null);
        this.waiting.put(source, timeout);
        this.handler.postDelayed(timeout, request.durationMillis);
        if (cancellationToken != null) {
            ((TaskImpl) cancellationToken.argument).addOnSuccessListener(TaskExecutors.DEFAULT, result -> answer(source, null));
        }
    }

    /** One registration per PendingIntent: a new request replaces the one before. */
    public void requestLocationUpdates(final LocationRequest request, final PendingIntent pendingIntent, final TaskSource source) {
        requirePermission();
        listen();
        this.updates.put(pendingIntent, new Updates(request));
        source.setResult(null);
    }

    /** Location updates to a callback (the listener holder's): each fix is handed to it as a LocationResult. */
    public void requestLocationUpdates(final LocationCallbackRegistration listener, final LocationRequest request, final TaskSource source) {
        requirePermission();
        listen();
        // The request is ignored and a repeated listener is added again, so every fix reaches it
        // once per add, with no throttling, unlike Play services.
        this.callbacks.add(listener);
        source.setResult(null);
    }

    /** Activity updates to a PendingIntent; the interval is not kept (an update is sent on each change). */
    public void requestActivityUpdates(final long intervalMillis, final PendingIntent pendingIntent, final TaskSource source) {
        // No permission is checked here; Play services requires the activity recognition
        // permission for these updates.
        listen();
        this.activityUpdates.remove(pendingIntent);
        this.activityUpdates.add(pendingIntent);
        source.setResult(null);
    }

    /** A geofence replaces the one with its identifier; it is checked at once against the last fix. */
    public void addGeofences(final GeofencingRequest request, final PendingIntent pendingIntent, final TaskSource source) {
        requirePermission();
        listen();
        final Location last = lastLocation(Long.MAX_VALUE);
        for (final GeofenceTriggerEntry geofence : request.geofences) {
            this.fences.removeIf(fence -> fence.geofence.identifier.equals(geofence.identifier));
            final Fence fence = new Fence(geofence, pendingIntent, request.initialTrigger);
            this.fences.add(fence);
            if (last != null) {
                check(fence, last);
            }
        }
        source.setResult(null);
    }

    public void removeGeofences(final GeofenceRemoval removal, final TaskSource source) {
        this.fences.removeIf(fence -> removal.ids == null ? fence.pendingIntent.equals(removal.pendingIntent) : removal.ids.contains(fence.geofence.identifier));
        source.setResult(null);
    }

    private void requirePermission() {
        if (this.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && this.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Location permission is not granted");
        }
    }

    private void listen() {
        if (!this.listening) {
            this.listening = true;
            // The passive provider starts no fixes of its own, so nothing arrives until another
            // app or provider gets one; Play services asks for fixes for its clients.
            this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this::onFix, Looper.getMainLooper());
        }
    }

    /** The newest fix of any provider, or null when it is older than maxAgeMillis or none is asked for (0). */
    private Location lastLocation(final long maxAgeMillis) {
        Location newest = null;
        for (final String provider : this.locationManager.getAllProviders()) {
            final Location fix = this.locationManager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest == null || maxAgeMillis == 0 || System.currentTimeMillis() - newest.getTime() > maxAgeMillis ? null : newest;
    }

    private void answer(final TaskSource source, final Location fix) {
        final Runnable timeout = this.waiting.remove(source);
        if (timeout != null) {
            this.handler.removeCallbacks(timeout);
            source.setResult(fix);
        }
    }

    private void onFix(final Location fix) {
        for (final TaskSource source : new ArrayList<>(this.waiting.keySet())) {
            answer(source, fix);
        }
        for (final Map.Entry<PendingIntent, Updates> entry : new ArrayList<>(this.updates.entrySet())) {
            final Updates registration = entry.getValue();
            final Location last = registration.last;
            // Only fastestInterval and smallestDisplacement hold a fix back; the request's
            // interval and priority are not applied, unlike Play services.
            if (last != null && (fix.getTime() - last.getTime() < registration.request.fastestInterval
                    || fix.distanceTo(last) < registration.request.smallestDisplacement)) {
                continue;
            }
            registration.last = fix;
            send(entry.getKey(), new Intent().putExtra(LocationResult.EXTRA, new LocationResult(Collections.singletonList(fix))));
        }
        for (final LocationCallbackRegistration listener : new ArrayList<>(this.callbacks)) {
            listener.callback.onLocationResult(new LocationResult(Collections.singletonList(fix)));
        }
        for (final Fence fence : new ArrayList<>(this.fences)) {
            check(fence, fix);
        }
        if (fix.hasSpeed()) {
            final float speed = fix.getSpeed();
            // Play services recognises activity from motion sensors; here speed alone decides: 0.4
            // m/s STILL, 2 WALKING, 5 ON_BICYCLE, 6 or more IN_VEHICLE.
            final int type = speed < 0.5f ? DetectedActivity.STILL : speed < 2.5f ? DetectedActivity.WALKING
                    : speed < 6f ? DetectedActivity.ON_BICYCLE : DetectedActivity.IN_VEHICLE;
            if (type != this.activity) {
                this.activity = type;
                for (final PendingIntent pendingIntent : new ArrayList<>(this.activityUpdates)) {
                    send(pendingIntent, new ActivityRecognitionResult(new DetectedActivity(type, 100)).toIntent());
                }
            }
        }
    }

    /**
     * A fence's state is its last transition: 0 none yet, 1 entered, 4 dwelled (entered, and inside
     * again on a later fix), 2 exited. The first transition is sent if the request's initial trigger
     * has it, the later ones if the geofence's transitions have it.
     */
    private void check(final Fence fence, final Location fix) {
        final GeofenceTriggerEntry geofence = fence.geofence;
        if (System.currentTimeMillis() > fence.expiresAt) {
            this.fences.remove(fence);
            return;
        }
        final float[] distance = new float[1];
        Location.distanceBetween(geofence.latitude, geofence.longitude, fix.getLatitude(), fix.getLongitude(), distance);
        // Dwell follows on any later fix inside, not after the geofence's loitering delay as in
        // Play services: fixes inside, inside, outside give 1, 4, 2.
        final int next = distance[0] > geofence.radius ? 2 : fence.state == 1 || fence.state == 4 ? 4 : 1;
        if (next == fence.state) {
            return;
        }
        final int wanted = fence.state == 0 ? fence.initialTrigger : geofence.transitions;
        fence.state = next;
        if ((wanted & next) != 0) {
            send(fence.pendingIntent, new Intent()
                    .putExtra(GeofenceTransitionEvent.TRANSITION, next)
                    .putParcelableArrayListExtra(GeofenceTransitionEvent.GEOFENCES, new ArrayList<>(Collections.singletonList(geofence)))
                    .putExtra(GeofenceTransitionEvent.LOCATION, fix));
        }
    }

    /** A cancelled PendingIntent ends its registrations. */
    private void send(final PendingIntent pendingIntent, final Intent intent) {
        try {
            pendingIntent.send(this.context, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            this.updates.remove(pendingIntent);
            this.fences.removeIf(fence -> fence.pendingIntent.equals(pendingIntent));
            this.activityUpdates.remove(pendingIntent);
        }
    }

    /** Calls code 1 of a callback binder with the values, one-way. */
    private static void call(final IBinder callback, final Parcelable... values) throws RemoteException {
        final BaseProxy proxy = new BaseProxy(callback, callback.getInterfaceDescriptor(), 2);
        final Parcel data = proxy.obtainData();
        for (final Parcelable value : values) {
            ParcelUtil.writeParcelable(data, value);
        }
        proxy.transactOneway(data, 1);
    }

    private static final class Updates
    {
        final LocationRequest request;
        Location last;

        Updates(final LocationRequest request) {
            this.request = request;
        }
    }

    private static final class Fence
    {
        final GeofenceTriggerEntry geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        int state;

        Fence(final GeofenceTriggerEntry geofence, final PendingIntent pendingIntent, final int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + geofence.expirationDuration;
        }
    }

    /** The service binder: the location manager codes of app.location's remote calls. */
    private final class ServiceBinder extends Binder
    {
        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 7: {
                    // last location, in the reply
                    requirePermission();
                    reply.writeNoException();
                    ParcelUtil.writeParcelable(reply, lastLocation(Long.MAX_VALUE));
                    return true;
                }
                case 82:
                case 90: {
                    // last location for a request, to a location status callback: a raw binder (82) or a receiver (90)
                    requirePermission();
                    final LastLocationRequest request = (LastLocationRequest) ParcelUtil.readParcelable(data, LastLocationRequest.CREATOR);
                    final IBinder callback = code == 82 ? data.readStrongBinder() : ((LocationReceiver) ParcelUtil.readParcelable(data, LocationReceiver.CREATOR)).callback;
                    call(callback, SUCCESS, lastLocation(request.maxUpdateAgeMillis));
                    return true;
                }
                case 89: {
                    // remove the updates of a receiver's PendingIntent, then a status
                    final LocationReceiver receiver = (LocationReceiver) ParcelUtil.readParcelable(data, LocationReceiver.CREATOR);
                    updates.remove(receiver.pendingIntent);
                    call(data.readStrongBinder(), SUCCESS);
                    return true;
                }
                case 59: {
                    // older form of 89
                    final LocationUpdateData update = (LocationUpdateData) ParcelUtil.readParcelable(data, LocationUpdateData.CREATOR);
                    if (update.op != 2) {
                        return false;
                    }
                    updates.remove(update.pendingIntent);
                    new ResultCallbackProxy(update.resultCallback, update.resultCallback.getInterfaceDescriptor(), 2).onResult(new StatusResult(SUCCESS));
                    return true;
                }
                case 6: {
                    // remove the activity updates of a PendingIntent
                    activityUpdates.remove(ParcelUtil.readParcelable(data, PendingIntent.CREATOR));
                    return true;
                }
                case 73: {
                    // the same, then a status
                    ParcelUtil.readParcelable(data, PendingIntent.CREATOR);
                    call(data.readStrongBinder(), SUCCESS);
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
    }
}
