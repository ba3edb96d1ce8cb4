/*
 * A single class whose integer kind selects one of many unrelated roles, with first and second
 * holding the role's objects as each constructor sets them. The roles include a location backend
 * over LocationManager and a wrapper that caches callback-to-listener mappings around another
 * backend. Others are a dependency lookup in the work database, key-parameter builders, and a
 * registry that rejects non-equal duplicate registrations. The rest are child-view searches by
 * bounds, gradient color and stop arrays, map camera transition callbacks, and a pipe store and
 * sink pair. Each method casts first and second to the types its role expects, so calling a method
 * meant for another role throws ClassCastException. Apart from the constructors, only setKeySize
 * and toString read kind.
 */
package app.work;

import keyspec.KeyParameters;
import keyspec.KeyVariant;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.location.LocationRequest;

import registry.ConstructorEntry;
import registry.ConstructorKey;
import registry.RegistrySnapshot;
import registry.WrapperEntry;

import layout.BoundsMatcher;
import layout.ChildBoundsSource;

import channels.CallChannel;
import channels.CallCodec;
import app.location.LocationServiceClient;
import handlers.TaggedCallHandler;
import hosts.Host;
import keyformat.FormatVariant;
import keyformat.KeyFormat;
import listeners.LocationCallbackListener;
import locationapi.LocationCallbackRegistration;
import locationengine.LocationCallback;
import locationengine.LocationEngineBackend;
import locationengine.LocationUpdateRequest;
import messaging.Messenger;
import kotlinx.coroutines.channels.SendChannel;
import kotlin.jvm.internal.Intrinsics;
import pipes.PipeHost;
import pipes.PipeSink;
import pipes.PipeStore;
import apicalls.RemoteCall;
import remote.ClientHandle;
import results.LocationResults;
import sqlite.SqlQuery;
import streams.Sink;
import streams.Store;
import streams.StoreSinkPair;
import tasks.TaskSource;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/** Multi-purpose holder; what first and second hold depends on kind. */
public final class TaggedHolder implements LocationEngineBackend, StoreSinkPair, RemoteCall, org.maplibre.android.maps.MapLibreMap.CancelableCallback {

    /**
     * Primary role slot, for example a LocationManager, a parameter list, a key size, a database,
     * a bounds source or a registry map.
     */
    public Object first;

    /**
     * Role selector: setKeySize treats 6 as the AES case, and toString treats 9 as a parameter
     * listing.
     */
    public int kind;

    /**
     * Secondary role slot, for example the GPS backend's current provider name or the delegating
     * engine's lazily created callback-to-listener map.
     */
    public Object second;

    /**
     * Leaves first and second null; setKeySize later fills first for the key builders.
     */
    public TaggedHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    @Override
    public Sink getSink() {
        return (PipeSink) this.second;
    }

    @Override
    public void accept(Object client, Object completionSource) {
        // Forwards the stored registration and request, together with the task completion source,
        // to the client's location-update request.
        TaskSource completion = (TaskSource) completionSource;
        ((LocationServiceClient) client).requestLocationUpdates((LocationCallbackRegistration) this.first, (LocationRequest) this.second, completion);
    }

    /**
     * Appends "name=value" to the list in first, which toString for kind 9 joins; a null name is
     * appended as "null".
     */
    public void addParameter(Object value, String name) {
        StringBuilder sb = new StringBuilder(String.valueOf(name));
        sb.append('=');
        sb.append(value);
        ((ArrayList) this.first).add(sb.toString());
    }

    /**
     * The size is checked before the variant, so when both are unset the error names the key size.
     */
    public KeyParameters buildKeyTemplate() throws GeneralSecurityException {
        Integer keySize = (Integer) this.first;
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        KeyVariant variant = (KeyVariant) this.second;
        if (variant != null) {
            return new KeyParameters(keySize, variant);
        }
        throw new GeneralSecurityException("Variant is not set");
    }

    /**
     * Tries the provider kept in second, then every provider the manager lists, and reports the
     * first non-null cached fix; a provider that throws IllegalArgumentException is logged and
     * treated as having no fix.
     */
    @Override
    public void requestLastLocation(LocationCallback callback) {
        Location lastKnownLocation = null;
        try {
            lastKnownLocation = ((LocationManager) this.first).getLastKnownLocation((String) this.second);
        } catch (IllegalArgumentException e) {
            Log.e("GPSLocationEngine", e.toString());
        }
        if (lastKnownLocation != null) {
            callback.onSuccess(LocationResults.fromLocation(lastKnownLocation));
            return;
        }
        // Fallback scan over all providers, which includes the one already tried.
        Object manager = this.first;
        for (String provider : ((LocationManager) manager).getAllProviders()) {
            try {
                lastKnownLocation = ((LocationManager) manager).getLastKnownLocation(provider);
            } catch (IllegalArgumentException e) {
                Log.e("GPSLocationEngine", e.toString());
            }
            if (lastKnownLocation != null) {
                callback.onSuccess(LocationResults.fromLocation(lastKnownLocation));
                return;
            }
        }
        // Reached only when no provider has a cached fix.
        callback.onFailure(new Exception("Last location unavailable"));
    }

    /**
     * Same checks and order as buildKeyTemplate, but pairs the size with a FormatVariant.
     */
    public KeyFormat buildKeyFormat() throws GeneralSecurityException {
        Integer keySize = (Integer) this.first;
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        FormatVariant variant = (FormatVariant) this.second;
        if (variant != null) {
            return new KeyFormat(keySize, variant);
        }
        throw new GeneralSecurityException("Variant is not set");
    }

    /**
     * Walks child indexes from from toward to, excluding to, in either direction. A child matching
     * preferredFlags is returned at once; otherwise the last child matching acceptableFlags is
     * returned, or null. A zero flag set skips its test. Example: from 0 to 3 with no preferred
     * match but acceptable matches at 0 and 2 returns child 2.
     */
    public View findMatchingChild(int from, int to, int preferredFlags, int acceptableFlags) {
        ChildBoundsSource bounds = (ChildBoundsSource) this.first;
        int parentStart = bounds.getParentStart();
        int parentEnd = bounds.getParentEnd();
        // When from equals to, the loop never runs and the result is null.
        int step = to > from ? 1 : -1;
        View acceptable = null;
        while (from != to) {
            View child = bounds.getChildAt(from);
            BoundsMatcher matcher = (BoundsMatcher) this.second;
            int childStart = bounds.getChildStart(child);
            int childEnd = bounds.getChildEnd(child);
            // The matcher is shared across calls, so all four bounds are reloaded for each child
            // before testing.
            matcher.parentStart = parentStart;
            matcher.parentEnd = parentEnd;
            matcher.childStart = childStart;
            matcher.childEnd = childEnd;
            if (preferredFlags != 0) {
                matcher.flags = preferredFlags;
                if (matcher.matches()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                matcher.flags = acceptableFlags;
                if (matcher.matches()) {
                    acceptable = child;
                }
            }
            from += step;
        }
        return acceptable;
    }

    @Override
    public Object createCallbackAdapter(LocationCallback callback) {
        // Builds a new listener each time; subscribe caches it per callback so repeat
        // subscriptions reuse it.
        return new LocationCallbackListener(callback);
    }

    /**
     * Returns the ids of work specs whose prerequisite is id, or an empty list when there are
     * none.
     */
    public ArrayList getDependentWorkIds(String id) {
        SqlQuery query = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        query.bindString(1, id);
        WorkDatabase database = (WorkDatabase_Impl) this.first;
        // Checks the database's transaction state before running the blocking query.
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query);
        try {
            ArrayList dependentIds = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                dependentIds.add(cursor.getString(0));
            }
            return dependentIds;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Applies the same bounds test as findMatchingChild to a single view, using a fixed flag set.
     */
    public boolean checkViewVisible(View view) {
        BoundsMatcher matcher = (BoundsMatcher) this.second;
        ChildBoundsSource bounds = (ChildBoundsSource) this.first;
        int parentStart = bounds.getParentStart();
        int parentEnd = bounds.getParentEnd();
        int childStart = bounds.getChildStart(view);
        int childEnd = bounds.getChildEnd(view);
        matcher.parentStart = parentStart;
        matcher.parentEnd = parentEnd;
        matcher.childStart = childStart;
        matcher.childEnd = childEnd;
        matcher.flags = 24579;
        return matcher.matches();
    }

    @Override
    public Store getStore() {
        return (PipeStore) this.first;
    }

    /**
     * The key combines the key class and the primitive class. Re-registering an entry equal in
     * both directions is a no-op, and a different entry throws, so the first registration stays in
     * place.
     */
    public void registerConstructor(ConstructorEntry constructor) throws GeneralSecurityException {
        HashMap constructors = (HashMap) this.first;
        if (constructor == null) {
            throw new NullPointerException("primitive constructor must be non-null");
        }
        ConstructorKey key = new ConstructorKey(constructor.keyClass, constructor.primitiveClass);
        if (constructors.containsKey(key)) {
            ConstructorEntry existing = (ConstructorEntry) constructors.get(key);
            if (!existing.equals(constructor) || !constructor.equals(existing)) {
                throw new GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: "
                        + key);
            }
            return;
        }
        constructors.put(key, constructor);
    }

    /**
     * Both onCancel and onFinish clear state.isTransitioning first; with a null transition listener that is all they do.
     */
    @Override
    public void onCancel() {
        org.maplibre.android.location.LocationCameraController state = (org.maplibre.android.location.LocationCameraController) this.second;
        state.isTransitioning = false;
        org.maplibre.android.location.CameraTransitionListener transitionListener = (org.maplibre.android.location.CameraTransitionListener) this.first;
        if (transitionListener != null) {
            int cameraMode = state.cameraMode;
            org.maplibre.android.location.LocationComponent component = transitionListener.locationComponent;
            component.locationAnimatorCoordinator.resetAllCameraAnimations(component.mapLibreMap.getCameraPosition(), cameraMode == 36);
        }
    }

    @Override
    public void onFinish() {
        org.maplibre.android.location.LocationCameraController state = (org.maplibre.android.location.LocationCameraController) this.second;
        state.isTransitioning = false;
        org.maplibre.android.location.CameraTransitionListener transitionListener = (org.maplibre.android.location.CameraTransitionListener) this.first;
        if (transitionListener != null) {
            // Hands the camera mode current at finish time to the listener.
            transitionListener.onLocationCameraTransitionFinished(state.cameraMode);
        }
    }

    @Override
    public void removeListener(Object listener) {
        // A null listener, which removeCallback passes for a callback that was never subscribed,
        // is ignored.
        if (listener != null) {
            ((LocationManager) this.first).removeUpdates((LocationListener) listener);
        }
    }

    /**
     * Keyed by input class alone, with the same both-direction equality rule as
     * registerConstructor.
     */
    public void registerWrapper(WrapperEntry wrapper) throws GeneralSecurityException {
        HashMap wrappers = (HashMap) this.second;
        Class inputClass = wrapper.getInputClass();
        if (wrappers.containsKey(inputClass)) {
            WrapperEntry existing = (WrapperEntry) wrappers.get(inputClass);
            if (!existing.equals(wrapper) || !wrapper.equals(existing)) {
                throw new GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type"
                        + inputClass);
            }
            return;
        }
        wrappers.put(inputClass, wrapper);
    }

    /**
     * Kind 7 keeps the client handle in second and the host in first.
     */
    public TaggedHolder(ClientHandle gearTrainLocator, Host context, int mode) {
        this.kind = 7;
        this.second = gearTrainLocator;
        this.first = context;
    }

    /**
     * Removes the callback's cached listener and asks the backend to drop it; before any subscribe
     * the map is null, so the backend receives null.
     */
    public void removeCallback(LocationCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        LocationEngineBackend backend = (LocationEngineBackend) this.first;
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.second;
        backend.removeListener(concurrentHashMap != null ? concurrentHashMap.remove(callback) : null);
    }

    /**
     * Kind 6 accepts 16 or 32 bytes, and every other kind accepts 32, 48 or 64. For example, 48
     * throws on kind 6 but is stored in first on kind 3.
     */
    public void setKeySize(int size) throws InvalidAlgorithmParameterException {
        switch (this.kind) {
            case 6:
                if (size == 16 || size == 32) {
                    this.first = size;
                    return;
                }
                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", size));
            default:
                if (size == 32 || size == 48 || size == 64) {
                    this.first = size;
                    return;
                }
                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported", size));
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            // Prints the simple class name of second followed by the recorded parameters, for
            // example Foo{a=1, b=2}.
            case 9:
                StringBuilder sb = new StringBuilder(100);
                sb.append(this.second.getClass().getSimpleName());
                sb.append('{');
                ArrayList parameters = (ArrayList) this.first;
                int size = parameters.size();
                int index = 0;
                // index is advanced before the separator check so that no comma follows the last
                // entry.
                while (index < size) {
                    Object parameter = parameters.get(index);
                    index++;
                    sb.append((String) parameter);
                    if (index < size) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    @Override
    public void requestUpdates(LocationUpdateRequest request, Object listener, Looper looper) {
        // Priority 3 selects the passive provider and any other priority selects gps; the name is
        // kept in second so requestLastLocation tries it first.
        String provider = request.priority != 3 ? "gps" : null;
        if (provider == null) {
            provider = "passive";
        }
        this.second = provider;
        LocationManager locationManager = (LocationManager) this.first;
        locationManager.requestLocationUpdates(provider, request.interval, request.displacement, (LocationListener) listener, looper);
    }

    /**
     * Validates both arguments and lazily creates the callback-to-listener map. It then reuses any
     * listener already mapped to this callback and requests updates on the given looper, or on the
     * main looper when it is null.
     */
    public void subscribe(LocationUpdateRequest request, LocationCallback callback, Looper looper) {
        if (request == null) {
            throw new NullPointerException("request == null");
        }
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        LocationEngineBackend backend = (LocationEngineBackend) this.first;
        if (((ConcurrentHashMap) this.second) == null) {
            this.second = new ConcurrentHashMap();
        }
        Object listener = ((ConcurrentHashMap) this.second).get(callback);
        if (listener == null) {
            listener = backend.createCallbackAdapter(callback);
        }
        ((ConcurrentHashMap) this.second).put(callback, listener);
        backend.requestUpdates(request, listener, looper != null ? looper : Looper.getMainLooper());
    }

    public TaggedHolder(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 9: toString prints the class name of second, and addParameter fills the list in first.
     */
    public TaggedHolder(Object second) {
        this.kind = 9;
        this.second = second;
        this.first = new ArrayList();
    }

    /**
     * Kind 0: the database sits in first, where getDependentWorkIds queries it, and an adapter
     * over the same database sits in second.
     */
    public TaggedHolder(WorkDatabase_Impl workDatabase) {
        this.kind = 0;
        this.first = workDatabase;
        this.second = new DatabaseAdapter(workDatabase, 0);
    }

    /**
     * Kind 2 starts on the passive provider until requestUpdates chooses one.
     */
    public TaggedHolder(Context context) {
        this.kind = 2;
        this.second = "passive";
        this.first = (LocationManager) context.getSystemService("location");
    }

    /**
     * Kind 8 opens a method channel on the messenger and routes incoming calls to a handler bound
     * to this holder; second stays null.
     */
    public TaggedHolder(Messenger binaryMessenger) {
        this.kind = 8;
        TaggedCallHandler methodCallHandler = new TaggedCallHandler(28, this);
        CallChannel channel = new CallChannel(binaryMessenger, "flutter/platform_views_2", CallCodec.INSTANCE);
        this.first = channel;
        channel.setHandler(methodCallHandler);
    }

    /**
     * Kind 17 holds a lock and an insertion-ordered map, and every other kind gets two empty
     * HashMaps, which the registry methods cast first and second to.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 17:
                this.first = new ReentrantLock();
                this.second = new LinkedHashMap();
                break;
            default:
                this.first = new HashMap();
                this.second = new HashMap();
                break;
        }
    }

    /**
     * Copies the snapshot's maps so later registrations here leave the snapshot unchanged.
     */
    public TaggedHolder(RegistrySnapshot snapshot) {
        this.kind = 11;
        this.first = new HashMap(snapshot.constructors);
        this.second = new HashMap(snapshot.wrappers);
    }

    /**
     * Kind 13 sets second before the table-name array is null-checked.
     */
    public TaggedHolder(String[] observedTableNames, SendChannel channel) {
        this.kind = 13;
        this.second = channel;
        Intrinsics.checkNotNullParameter(observedTableNames, "tables");
        this.first = observedTableNames;
    }

    /**
     * Kind 12 creates one matcher with cleared flags, which findMatchingChild and checkViewVisible
     * reuse.
     */
    public TaggedHolder(ChildBoundsSource bounds) {
        this.kind = 12;
        this.first = bounds;
        BoundsMatcher matcher = new BoundsMatcher();
        matcher.flags = 0;
        this.second = matcher;
    }

    /**
     * Kind 4 builds both the store and the sink from the same host endpoint, and getStore and
     * getSink return them.
     */
    public TaggedHolder(PipeHost maps) {
        this.kind = 4;
        this.first = new PipeStore(maps, maps.backend.endpoint().storeHandle(), -1L, true);
        this.second = new PipeSink(maps, maps.backend.endpoint().sinkHandle(), -1L, true);
    }

    public TaggedHolder(org.maplibre.android.location.LocationCameraController state, org.maplibre.android.location.CameraTransitionListener transitionListener) {
        this.kind = 15;
        this.second = state;
        this.first = transitionListener;
    }

    /**
     * Kind 1 copies colors and their stops into parallel arrays sized by colors; stops needs at
     * least as many entries, or get throws.
     */
    public TaggedHolder(ArrayList colors, ArrayList stops) {
        this.kind = 1;
        int size = colors.size();
        this.first = new int[size];
        this.second = new float[size];
        int count = colors.size();
        for (int index = 0; index < count; index++) {
            ((int[]) this.first)[index] = (Integer) colors.get(index);
            ((float[]) this.second)[index] = (Float) stops.get(index);
        }
    }

    /**
     * Two-color gradient with stops at 0 and 1.
     */
    public TaggedHolder(int startColor, int endColor) {
        this.kind = 1;
        this.first = new int[]{startColor, endColor};
        this.second = new float[]{0.0f, 1.0f};
    }

    /**
     * Three-color gradient with the center color at 0.5.
     */
    public TaggedHolder(int startColor, int centerColor, int endColor) {
        this.kind = 1;
        this.first = new int[]{startColor, centerColor, endColor};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }
}
