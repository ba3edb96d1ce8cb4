/*
 * Packs one deferred call into a Runnable: the constructor stores a target object, an integer kind
 * and a single argument, and run() uses the kind to pick how both are cast and which call is made
 * with them. Most kinds forward straight to one method of a location tracking, HTTP, geofence,
 * logging, work or offline map type, so the object can be handed to anything that accepts a
 * Runnable. The longest branches either decorate a finished map snapshot with a logo and
 * attribution text and return it as PNG bytes, or report a snapshot failure; each clears the
 * snapshotter's handlers after replying.
 */
package app.callback;

import mapplugin.ErrorReporter;
import mapplugin.OfflineErrorReporter;
import offline.RegionTaskCallback;

import app.work.SnapshotFailureHandler;
import app.work.SnapshotReadyHandler;
import workspec.WorkId;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.TextView;

import batch.BatchDispatcher;

import com.google.android.gms.location.LocationResult;
import com.dorbefen.locationmanager.a.AuthorizationListener;
import com.dorbefen.locationmanager.a.AuthorizationStatus;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.LoggerState;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.http.HttpResponse;
import com.dorbefen.locationmanager.http.HttpService;
import com.dorbefen.locationmanager.http.TransistorAuthorizationToken;
import com.dorbefen.locationmanager.location.LocationAuthorization;
import com.dorbefen.locationmanager.location.SingleLocationRequest;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.LoggerFacade;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.scheduler.ScheduleAlarmReceiver;
import com.dorbefen.locationmanager.service.TrackingService;

import fonts.TypefaceCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import work.CompletionListener;
import work.WorkProcessor;
import work.WorkToken;

import jobscheduler.StopTask;

import listutil.ListJoiner;

import observers.StateObserver;

import org.maplibre.android.log.Logger;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegionError;
import org.maplibre.android.offline.OfflineRegionStatus;
import org.maplibre.android.snapshotter.MapSnapshot;
import org.maplibre.android.snapshotter.MapSnapshotter;

import snapshot.PlacementResult;
import snapshot.PlacementStrategy;
import snapshot.SnapshotLayout;

import tracking.StateTracker;

public final class ArgumentRunner implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 28, negative ones included, falls to the
     * default branch that delivers a location event.
     */
    public final int kind;
    /**
     * Object the call is made on, or for static helpers their first parameter; its runtime class
     * must match what the chosen kind casts it to, or run() throws ClassCastException.
     */
    public final Object target;
    /**
     * Single value passed along with the call; some kinds tolerate null here (kind 3's callback),
     * while others call methods on it directly.
     */
    public final Object argument;

    /**
     * Parameter order is target, kind, argument, unlike EventForwarder which takes kind first;
     * swapping target and argument still compiles because both are Object.
     */
    public ArgumentRunner(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Each branch returns straight after its work, so exactly one action runs per run() call;
        // running the same instance again repeats that action.
        switch (this.kind) {
            case 0:
                ((BackgroundGeolocation) this.target).doReady((TSConfig) this.argument);
                return;
            case 1:
                ((BackgroundGeolocation) this.target).doStart((TSCallback) this.argument);
                return;
            case 2:
                ((OfflineErrorReporter) this.target).onError((String) this.argument);
                return;
            case 3:
                OfflineManager offlineManager = (OfflineManager) this.target;
                OfflineManager.FileSourceCallback callback = (OfflineManager.FileSourceCallback) this.argument;
                // The file source is deactivated before the caller is told, so onSuccess runs
                // after deactivation; a null callback is allowed and simply skipped.
                offlineManager.fileSource.deactivate();
                if (callback != null) {
                    callback.onSuccess();
                    return;
                }
                return;
            // Same sequence as kind 3, but the callback is invoked without a null check, so kinds
            // 4 and 5 expect a non-null callback.
            case 4:
                OfflineManager successManager = (OfflineManager) this.target;
                OfflineManager.FileSourceCallback successCallback = (OfflineManager.FileSourceCallback) this.argument;
                successManager.fileSource.deactivate();
                successCallback.onSuccess();
                return;
            case 5:
                OfflineManager completionManager = (OfflineManager) this.target;
                OfflineManager.FileSourceCallback completionCallback = (OfflineManager.FileSourceCallback) this.argument;
                completionManager.fileSource.deactivate();
                completionCallback.onSuccess();
                return;
            // The file source is deactivated and the caller is told through onDelete before
            // finalize() is called on the region, so finalize() runs only after the callback has
            // returned.
            case 6:
                OfflineRegion offlineRegion = (OfflineRegion) this.target;
                RegionTaskCallback deleteCallback = (RegionTaskCallback) this.argument;
                offlineRegion.fileSource.deactivate();
                deleteCallback.onDelete();
                offlineRegion.finalize();
                return;
            // Kinds 7 and 8 forward an error or a status change to the region's observer; with a
            // null observer the event is dropped.
            case 7:
                OfflineRegion.OfflineRegionObserver offlineRegionObserver = (OfflineRegion.OfflineRegionObserver) this.target;
                OfflineRegionError offlineRegionError = (OfflineRegionError) this.argument;
                if (offlineRegionObserver != null) {
                    offlineRegionObserver.onError(offlineRegionError);
                    return;
                }
                return;
            case 8:
                OfflineRegion.OfflineRegionObserver statusObserver = (OfflineRegion.OfflineRegionObserver) this.target;
                OfflineRegionStatus offlineRegionStatus = (OfflineRegionStatus) this.argument;
                if (statusObserver != null) {
                    statusObserver.onStatusChanged(offlineRegionStatus);
                    return;
                }
                return;
            case 9:
                ((ErrorReporter) this.target).onError((String) this.argument);
                return;
            case 10:
                MapSnapshotter mapSnapshotter = (MapSnapshotter) this.target;
                MapSnapshot mapSnapshot = (MapSnapshot) this.argument;
                // With no ready handler registered, the snapshot is neither decorated nor
                // delivered. Success and failure both clear callback and errorHandler at the end, so
                // whichever runs first makes the other a no-op.
                SnapshotReadyHandler readyHandler = mapSnapshotter.callback;
                if (readyHandler != null) {
                    Bitmap snapshotBitmap = mapSnapshot.getBitmap();
                    // Draws directly onto the snapshot's own bitmap, so the logo and text become
                    // part of the bitmap later compressed and returned; Canvas requires that
                    // bitmap to be mutable.
                    Canvas canvas = new Canvas(snapshotBitmap);
                    Context context = mapSnapshotter.context;
                    // Margin in pixels from the display density; the density is truncated to an
                    // int before multiplying, so density 2.75 gives 2 * 4 = 8.
                    int margin = (int) context.getResources().getDisplayMetrics().density * 4;
                    // Resolves the logo drawable by resource id; a BitmapDrawable's bitmap is
                    // reused or rescaled, any other drawable is rendered into a new bitmap.
                    Drawable drawable = context.getResources().getDrawable(2131165382, null);
                    Bitmap logoBitmap = null;
                    if (drawable != null) {
                        int intrinsicWidth = drawable.getIntrinsicWidth();
                        int intrinsicHeight = drawable.getIntrinsicHeight();
                        if (drawable instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            if (bitmapDrawable.getBitmap() != null) {
                                // Reuses the drawable's bitmap when it already has the intrinsic
                                // size, avoiding a copy; otherwise a filtered copy at the
                                // intrinsic size is made, e.g. a 96x48 bitmap with intrinsic 64x32
                                // becomes 64x32.
                                logoBitmap = intrinsicWidth == bitmapDrawable.getBitmap().getWidth() && intrinsicHeight == bitmapDrawable.getBitmap().getHeight() ? bitmapDrawable.getBitmap() : Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), intrinsicWidth, intrinsicHeight, true);
                            } else {
                                throw new IllegalArgumentException("bitmap is null");
                            }
                        } else {
                            // Saves the current bounds because the drawable is temporarily set to
                            // 0,0,width,height so it fills the new ARGB_8888 bitmap exactly;
                            // restoring them afterwards leaves the drawable's bounds as they were
                            // for other users.
                            Rect bounds = drawable.getBounds();
                            int left = bounds.left;
                            int top = bounds.top;
                            int right = bounds.right;
                            int bottom = bounds.bottom;
                            logoBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                            drawable.draw(new Canvas(logoBitmap));
                            drawable.setBounds(left, top, right, bottom);
                        }
                    }
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // Ratios of display size to snapshot size, computed with int division before
                    // becoming floats, e.g. a 1080-pixel display and a 540-pixel snapshot give
                    // 2.0.
                    float widthRatio = displayMetrics.widthPixels / snapshotBitmap.getWidth();
                    float heightRatio = displayMetrics.heightPixels / snapshotBitmap.getHeight();
                    float logoWidthByRatio = logoBitmap.getWidth() / widthRatio;
                    float logoHeightByRatio = logoBitmap.getHeight() / heightRatio;
                    // Since logoWidthByRatio / logoWidth equals 1 / widthRatio, this is twice the
                    // reciprocal of the larger ratio: ratios 2 and 2 give 2 * 0.5 = 1.0, ratios 3
                    // and 4 give 2 * 0.25 = 0.5.
                    float rawScale = Math.min(logoWidthByRatio / logoBitmap.getWidth(), logoHeightByRatio / logoBitmap.getHeight()) * 2.0f;
                    // Clamps the scale to 0.6 through 1.0, so the logo is never enlarged and never
                    // shrunk below 60 percent; the 0.5 from ratios 3 and 4 becomes 0.6.
                    if (rawScale > 1.0f) {
                        rawScale = 1.0f;
                    } else if (rawScale < 0.6f) {
                        rawScale = 0.6f;
                    }
                    float scale = rawScale;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap logoIconBitmap = BitmapFactory.decodeResource(context.getResources(), 2131165381, (BitmapFactory.Options) null);
                    // createBitmap with the scale matrix returns a filtered, scaled copy; at scale
                    // 0.6 a 200x50 logo becomes 120x30, and the icon variant gets the same scale.
                    Bitmap scaledLogo = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), matrix, true);
                    Bitmap scaledLogoIcon = Bitmap.createBitmap(logoIconBitmap, 0, 0, logoIconBitmap.getWidth(), logoIconBitmap.getHeight(), matrix, true);
                    // Both attribution views are built at the same scale, differing only in the
                    // boolean flag; the placement loop measures each to decide which one is drawn.
                    TextView longTextView = mapSnapshotter.createTextView(mapSnapshot, false, scale);
                    TextView shortTextView = mapSnapshotter.createTextView(mapSnapshot, true, scale);
                    SnapshotLayout layout = new SnapshotLayout();
                    layout.snapshot = snapshotBitmap;
                    layout.logo = scaledLogo;
                    layout.logoIcon = scaledLogoIcon;
                    layout.longTextView = longTextView;
                    layout.shortTextView = shortTextView;
                    layout.margin = margin;
                    // Try each placement in order until one fits the snapshot
                    PlacementResult placement = null;
                    // Candidates are tried in the order 0, 1, 5, 6, 2, 4, 3: logo with long then
                    // short text, icon with long then short text, long then short text alone, and
                    // finally nothing; kind 3 always succeeds, so placement is never null after
                    // the loop.
                    for (PlacementStrategy strategy : Arrays.asList(new PlacementStrategy[]{new PlacementStrategy(0), new PlacementStrategy(1), new PlacementStrategy(5), new PlacementStrategy(6), new PlacementStrategy(2), new PlacementStrategy(4), new PlacementStrategy(3)})) {
                        int strategyKind = strategy.kind;
                        if (strategyKind == 0) {
                            // Long-text layouts must fit within 80 percent of the snapshot width
                            // in int arithmetic; for width 500 the limit is 400, so a 100-pixel
                            // logo, margin 8 and 300-pixel text need 100 + 8 + 8 + 300 + 8 = 424
                            // and are rejected.
                            if (layout.logo.getWidth() + layout.margin + layout.margin + layout.longTextView.getMeasuredWidth() + layout.margin <= layout.snapshot.getWidth() * 8 / 10) {
                                placement = new PlacementResult(layout.logo, SnapshotLayout.textPosition(layout.snapshot, layout.longTextView, layout.margin), false);
                            }
                        } else if (strategyKind == 1) {
                            // Short-text layouts may use the full width: the same 100-pixel logo
                            // with margin 8 and 150-pixel short text needs 274 of 500 and is
                            // accepted with shortText true.
                            if (layout.logo.getWidth() + layout.margin + layout.margin + layout.shortTextView.getMeasuredWidth() + layout.margin <= layout.snapshot.getWidth()) {
                                placement = new PlacementResult(layout.logo, SnapshotLayout.textPosition(layout.snapshot, layout.shortTextView, layout.margin), true);
                            }
                        } else if (strategyKind == 2) {
                            if (layout.longTextView.getMeasuredWidth() + layout.margin + layout.margin <= layout.snapshot.getWidth() * 8 / 10) {
                                placement = new PlacementResult(null, SnapshotLayout.textPosition(layout.snapshot, layout.longTextView, layout.margin), false);
                            }
                        } else if (strategyKind == 3) {
                            // Fallback with neither logo nor text anchor; the attribution step
                            // below then logs instead of drawing.
                            placement = new PlacementResult(null, null, false);
                        } else if (strategyKind == 4) {
                            if (layout.shortTextView.getMeasuredWidth() + layout.margin + layout.margin <= layout.snapshot.getWidth()) {
                                placement = new PlacementResult(null, SnapshotLayout.textPosition(layout.snapshot, layout.shortTextView, layout.margin), true);
                            }
                        } else if (strategyKind != 5) {
                            if (layout.logoIcon.getWidth() + layout.margin + layout.margin + layout.shortTextView.getMeasuredWidth() + layout.margin <= layout.snapshot.getWidth()) {
                                placement = new PlacementResult(layout.logoIcon, SnapshotLayout.textPosition(layout.snapshot, layout.shortTextView, layout.margin), true);
                            }
                        } else {
                            if (layout.logoIcon.getWidth() + layout.margin + layout.margin + layout.longTextView.getMeasuredWidth() + layout.margin <= layout.snapshot.getWidth() * 8 / 10) {
                                placement = new PlacementResult(layout.logoIcon, SnapshotLayout.textPosition(layout.snapshot, layout.longTextView, layout.margin), false);
                            }
                        }
                        // Stopping at the first fit means earlier, fuller layouts win over later
                        // ones.
                        if (placement != null) {
                            break;
                        }
                    }
                    layout.shortText = placement.shortText;
                    // Logo and attribution are governed by separate snapshot flags, so either can
                    // be omitted while the other still appears.
                    if (mapSnapshot.isShowLogo()) {
                        Bitmap snapshotForLogo = mapSnapshot.getBitmap();
                        Bitmap placedLogo = placement.logo;
                        if (placedLogo != null) {
                            float logoLeft = margin;
                            float logoTop = snapshotForLogo.getHeight() - placedLogo.getHeight();
                            float bottomMargin = margin;
                            // Places the logo in the bottom-left corner inset by margin: for a
                            // 600-pixel-high snapshot, a 30-pixel logo and margin 8, the top edge
                            // lands at 600 - 30 - 8 = 562.
                            canvas.drawBitmap(placedLogo, logoLeft, logoTop - bottomMargin, null);
                        }
                    }
                    if (mapSnapshot.isShowAttribution()) {
                        PointF textAnchor = placement.anchor;
                        if (textAnchor != null) {
                            // save and restore bracket the translation so it does not carry over
                            // to later drawing on this canvas; the chosen text view then draws
                            // relative to the anchor.
                            canvas.save();
                            canvas.translate(textAnchor.x, textAnchor.y);
                            if (layout.shortText) {
                                shortTextView.draw(canvas);
                            } else {
                                longTextView.draw(canvas);
                            }
                            canvas.restore();
                        } else {
                            // No candidate could hold text, so the snapshot is returned without
                            // attribution and the error log lists the attributions the caller must
                            // show itself.
                            Bitmap unattributedSnapshot = mapSnapshot.getBitmap();
                            StringBuilder sb = new StringBuilder();
                            sb.append("Could not generate attribution for snapshot size: ");
                            sb.append(unattributedSnapshot.getWidth());
                            sb.append(" x ");
                            sb.append(unattributedSnapshot.getHeight());
                            sb.append(". You are required to provide your own attribution for the used sources: ");
                            sb.append(ListJoiner.join(mapSnapshot.getAttributions()));
                            Logger.e("Mbgl-MapSnapshotter", sb.toString());
                        }
                    }
                    SnapshotReadyHandler handler = mapSnapshotter.callback;
                    // Clears the controller's reference to this snapshotter before the result is
                    // sent.
                    handler.controller.snapshotter = null;
                    Bitmap decoratedSnapshot = mapSnapshot.getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 does not change the output; these
                    // bytes of the decorated bitmap are what result.success receives.
                    decoratedSnapshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    handler.result.success(stream.toByteArray());
                    mapSnapshotter.callback = null;
                    mapSnapshotter.errorHandler = null;
                    return;
                }
                return;
            case 11:
                MapSnapshotter failedSnapshotter = (MapSnapshotter) this.target;
                String message = (String) this.argument;
                SnapshotFailureHandler failureHandler = failedSnapshotter.errorHandler;
                if (failureHandler != null) {
                    failureHandler.controller.snapshotter = null;
                    // The failure goes out through the same result object with the code
                    // SNAPSHOT_ERROR, the message as text and no details object.
                    failureHandler.result.error("SNAPSHOT_ERROR", message, null);
                    failedSnapshotter.callback = null;
                    failedSnapshotter.errorHandler = null;
                    return;
                }
                return;
            case 12:
                ((TypefaceCallback) this.target).onTypefaceLoaded((Typeface) this.argument);
                return;
            case 13:
                ((TSGeofenceManager) this.target).checkPolygons((LocationUpdate) this.argument);
                return;
            case 14:
                ((TSGeofenceManager) this.target).register((ArrayList) this.argument);
                return;
            case 15:
                ((TSGeofenceManager.GeofenceAdder) this.target).add((TSGeofence) this.argument);
                return;
            case 16:
                ((HttpService) this.target).postBatch((ArrayList) this.argument);
                return;
            case 17:
                ((HttpService) this.target).onResponse((HttpResponse) this.argument);
                return;
            case 18:
                ((TransistorAuthorizationToken.TokenRequest) this.target).onSuccess((TransistorAuthorizationToken) this.argument);
                return;
            case 19:
                ((TransistorAuthorizationToken.TokenRequest) this.target).onFailure((String) this.argument);
                return;
            case 20:
                WorkProcessor processor = (WorkProcessor) this.target;
                WorkId workId = (WorkId) this.argument;
                // The processor's lock is held for the whole pass, so every onCompleted call runs
                // while it is held and code synchronizing on the same lock waits until all
                // listeners are notified.
                synchronized (processor.lock) {
                    ArrayList listeners = processor.listeners;
                    int size = listeners.size();
                    int index = 0;
                    // The size is read once before the loop; each listener present at that moment
                    // receives onCompleted(workId, false).
                    while (index < size) {
                        Object listener = listeners.get(index);
                        index++;
                        ((CompletionListener) listener).onCompleted(workId, false);
                    }
                }
                return;
            case 21:
                StopTask stopTask = (StopTask) this.target;
                WorkToken token = (WorkToken) this.argument;
                // Asks the stop task's launcher to stop the work identified by the token, passing
                // the fixed value 3.
                stopTask.launcher.stop(token, 3);
                return;
            case 22:
                // Here target and argument are the two parameters of a static helper rather than a
                // receiver and its argument; kinds 23, 24, 27, 28 and the default branch work the
                // same way.
                TSLog.applyConfig((LoggerState) this.target, (LoggerFacade) this.argument);
                return;
            case 23:
                ScheduleAlarmReceiver.handleAlarm((Context) this.target, (String) this.argument);
                return;
            case 24:
                TrackingService.deliverLocations((TSLocationManager) this.target, (LocationResult) this.argument);
                return;
            case 25:
                List<StateObserver> stateObservers = (List<StateObserver>) this.target;
                StateTracker tracker = (StateTracker) this.argument;
                // Every observer receives tracker.currentState, read again on each iteration
                // rather than once up front.
                for (StateObserver observer : stateObservers) {
                    observer.onStateChanged(tracker.currentState);
                }
                return;
            case 26:
                BatchDispatcher dispatcher = (BatchDispatcher) this.target;
                ArrayList items = (ArrayList) this.argument;
                // Hands the whole list to the dispatcher's callback in a single deliver call.
                dispatcher.callback.deliver(items);
                return;
            case 27:
                LocationAuthorization.deliver((AuthorizationListener) this.target, (AuthorizationStatus) this.argument);
                return;
            case 28:
                SingleLocationRequest.deliverSingleLocationResult((TSLocationManager) this.target, (SingleLocationResult) this.argument);
                return;
            default:
                TSLocationManager.deliverLocation((TSLocationCallback) this.target, (LocationEvent) this.argument);
                return;
        }
    }
}
