/*
 * Forwards callbacks from many single-method listener interfaces to the object held in target,
 * casting target to whatever type each callback needs. The int type matters only in
 * attachCompleter and onChange, where it chooses between two target types; every other method
 * assumes target always has one fixed type. The creator must therefore pair each adapter with a
 * target that matches the interface it will be registered as, or the first cast throws
 * ClassCastException. commitContent turns keyboard-supplied content into a clip payload for a
 * ContentEditText. reply reaches through a second adapter to a KeyResponse.
 */
package app.callback;

import bridge.ContentInfoBuilder;

import content.ContentBuilder;
import content.ContentReceiver;
import content.LegacyContentBuilder;

import future.SettableResult;
import futures.FutureResolver;

import ime.InputContent;

import inputcontent.InputContentImpl;

import keyevents.KeyResponse;

import messaging.ReplyHandler;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.dorbefen.locationmanager.a.PermissionRequester;
import com.dorbefen.locationmanager.core.AuthorizationRequest;
import com.dorbefen.locationmanager.activity.TSLocationManagerActivity;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.geofence.PolygonGeofencingProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.location.SingleLocationRequest;
import com.dorbefen.locationmanager.util.BackgroundTaskWorker;
import com.dorbefen.locationmanager.util.ReflectionHelper;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

import views.ViewMatcher;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import widget.ContentEditText;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskCompleteListener;

public final class CallbackAdapter implements TSConfig.EventListener, com.dorbefen.locationmanager.service.MainThreadTimer.Listener, TaskCompleteListener,
        FutureResolver, ReflectionHelper.ChainedAccessor, ReflectionHelper.ValueFactory, ReplyHandler, FailureListener, ViewMatcher, PermissionRequester.ResultListener, SuccessListener {
    /**
     * Read only by attachCompleter (4 versus any other value) and onChange (0 versus any other
     * value); the other callbacks ignore it.
     */
    public final int type;
    /**
     * Receives every forwarded call; its runtime class must match the cast in whichever callback
     * is invoked.
     */
    public final Object target;

    public CallbackAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onTimerFired() {
        ((PolygonGeofencingProcessor.Callback) target).onStopTimeout();
    }

    @Override
    public Object apply(Object fieldName) {
        // Here target is a Field and the argument must be a String name; both are handed unchanged
        // to ReflectionHelper.wrapField.
        return ReflectionHelper.wrapField((Field) target, (String) fieldName);
    }

    @Override
    public void onTaskComplete(Task task) {
        ((TSLocationManagerActivity) target).onRequestComplete(task);
    }

    @Override
    public void onFailure(Exception e) {
        ((TSGeofenceManager.FailureLogger) target).log(e);
    }

    @Override
    public Object attachCompleter(SettableResult completer) {
        // Only type 4 routes to a BackgroundTaskWorker; any other value, for example 0 or 7,
        // treats target as a SingleLocationJob.
        switch (type) {
            case 4:
                return ((BackgroundTaskWorker) target).attachCompleter(completer);
            default:
                return ((SingleLocationJob) target).attachCompleter(completer);
        }
    }

    @Override
    public boolean matches(View view) {
        // target holds an array of classes. The view matches if it is an instance of at least one
        // of them, so an empty array never matches.
        Class[] types = (Class[]) target;
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when performReceiveContent returns null for the built payload; a
     * permission failure returns false before anything is built.
     */
    public boolean commitContent(InputContent content, int flags, Bundle bundle) {
        ContentEditText view = (ContentEditText) target;
        int sdk = Build.VERSION.SDK_INT;
        // On API 25 and above, flag bit 1 makes the content's read permission be requested first.
        // If that throws, the content is rejected and not inserted.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                content.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) content.impl.unwrap();
            // The caller's bundle is copied rather than changed, so the added content-info entry
            // never appears in the caller's own Bundle.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContentImpl impl;
        // The clip carries the content description and one item with the content URI.
        ClipData data = new ClipData((impl = content.impl).description(), new ClipData.Item(impl.contentUri()));
        ContentBuilder builder;
        // API 31 and above use ContentInfoBuilder; older levels fill a LegacyContentBuilder's
        // fields directly. Both paths use source 2 and get the same link URI and extras.
        if (sdk >= 31) {
            builder = new ContentInfoBuilder(data, 2);
        } else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = data;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(impl.linkUri());
        builder.setExtras(bundle);
        return ContentReceiver.performReceiveContent(view, builder.build()) == null;
    }

    @Override
    public Object invoke(Object instance) {
        return ReflectionHelper.getValue((ReflectionHelper.FieldAccessor) target, instance);
    }

    @Override
    public void reply(Object reply) {
        // Here target is another CallbackAdapter, and the KeyResponse is that adapter's target.
        CallbackAdapter other = (CallbackAdapter) target;
        boolean handled = false;
        // A null reply or a JSON error leaves handled false, so the response then reports the key
        // event as not handled.
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyResponse) other.target).onFrameworkResponse(handled);
    }

    @Override
    public void onChange(Object value) {
        // Type 0 emits the change through BackgroundGeolocation; any other type stores it in an
        // AtomicBoolean, where a null value fails when unboxed.
        switch (type) {
            case 0:
                ((BackgroundGeolocation) target).emitEnabledChange((Boolean) value);
                return;
            default:
                ((AtomicBoolean) target).set((Boolean) value);
                return;
        }
    }

    @Override
    public void onPermissionsResult(Map map) {
        ((AuthorizationRequest) target).onPermissionsResult(map);
    }

    /**
     * The result is cast to Void, so it must be null or the cast throws.
     */
    @Override
    public void onSuccess(Object result) {
        ((SingleLocationRequest) target).onRegistered((Void) result);
    }
}
