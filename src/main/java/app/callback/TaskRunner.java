/*
 * Runs one of many deferred actions on target, chosen by type, so a single Runnable class can be
 * posted to handlers, executors and frame callbacks. Most cases forward to one method of target.
 * Four do real work: case 1 recreates an activity, on older platforms through a reflective
 * relaunch; case 17 advances every registered spring animator by one frame and schedules the next
 * frame; case 19 loads emoji font metadata and reports success or failure to a callback under a
 * lock; case 23 sends process-level pause and stop events. The creator must pair each type with a
 * target of the matching class, and any value not listed falls to the CarouselLayoutManager
 * default.
 */
package app.callback;

import async.Completion;

import bridge.ContentInfoBuilder;

import buffers.FontBuffers;

import collection.CompactMap;

import common.EmojiMetadata;
import common.FrameScheduler;
import common.LoaderTask;
import common.ScaleListenerHolder;

import connectivity.ConnectivityReceiver;

import drag.DragHelper;

import emoji.FontMetadataLoader;

import endicon.ClearTextDelegate;
import endicon.DropdownDelegate;

import events.EventKind;

import fontprovider.FontProviderHelper;

import fonts.FontResult;

import loading.Results;

import messaging.DeferredCall;
import messaging.EventSink;

import recreate.ActivityRecreator;
import recreate.LifecycleCheckCallbacks;
import recreate.RecreateTask;

import sheet.SettleTracker;

import spring.AnimationDriver;
import spring.FrameTick;
import spring.MotionState;
import spring.SpringAnimator;
import spring.SpringModel;

import text.TextUtil;

import typeface.TypefaceHelper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.FullyDrawnReporter;
import androidx.activity.ReportFullyDrawnExecutorImpl;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.TransitionResetAction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.geofence.PolygonGeofencingProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.location.SingleLocationRequest;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSSQLiteAppender;
import com.dorbefen.locationmanager.service.GeofencingService;
import com.dorbefen.locationmanager.service.MainThreadTimer;

import io.flutter.plugin.platform.PlatformViewsSwitch;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.RedrawTask;

import transition.SeekEndListener;
import transition.SeekState;
import transition.TransitionEvents;
import transition.TransitionGroup;
import transition.TransitionNode;

public final class TaskRunner implements Runnable {
    /**
     * Selects the switch case in run; values 0 to 28 are listed, and every other value uses the
     * default branch.
     */
    public final int type;
    /**
     * Cast in run to the class that type requires; a mismatch throws ClassCastException when the
     * task runs.
     */
    public final Object target;

    public TaskRunner(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ((BackgroundGeolocation) target).finishReady();
                return;
            case 1:
                {
                    Activity activity = (Activity) target;
                    // A finishing activity is left alone, so nothing is recreated.
                    if (!activity.isFinishing()) {
                        Handler mainHandler = ActivityRecreator.mainHandler;
                        Method relaunchMethod = ActivityRecreator.requestRelaunchActivity;
                        int sdk = Build.VERSION.SDK_INT;
                        // API 28 and above always use the plain recreate; the reflective path
                        // applies only to older levels.
                        if (sdk >= 28) {
                            activity.recreate();
                        } else {
                            // The reflective path needs a resolved stop-activity method in either
                            // form, and on API 26 and 27 also the relaunch method; otherwise
                            // control drops to the plain recreate below.
                            if ((sdk != 26 && sdk != 27 || relaunchMethod != null) && (ActivityRecreator.performStopActivity3Params != null || ActivityRecreator.performStopActivity2Params != null)) {
                                try {
                                    // The activity's token and its thread object are read through
                                    // reflected fields. If either is null, the plain recreate at
                                    // the end runs instead.
                                    Object token = ActivityRecreator.tokenField.get(activity);
                                    if (token != null) {
                                        Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                        if (activityThread != null) {
                                            Application application = activity.getApplication();
                                            // The lifecycle callbacks are registered and a mode-0
                                            // RecreateTask carrying the token is posted before the
                                            // relaunch. Because it is posted, it runs after this
                                            // method returns.
                                            LifecycleCheckCallbacks callbacks = new LifecycleCheckCallbacks(activity);
                                            application.registerActivityLifecycleCallbacks(callbacks);
                                            mainHandler.post(new RecreateTask(callbacks, 0, token));
                                            // API 26 and 27 relaunch through the activity thread instead of recreate()
                                            int relaunchViaThread = sdk != 26 && sdk != 27 ? 0 : 1;
                                            try {
                                                if (relaunchViaThread != 0) {
                                                    // Nine positional arguments (token, two nulls, 0,
                                                    // false, two nulls, false, false) must match the
                                                    // reflected relaunch method's parameter list in
                                                    // order.
                                                    Object[] args = new Object[9];
                                                    args[0] = token;
                                                    args[1] = null;
                                                    args[2] = null;
                                                    args[3] = 0;
                                                    Boolean no = Boolean.FALSE;
                                                    args[4] = no;
                                                    args[5] = null;
                                                    args[6] = null;
                                                    args[7] = no;
                                                    args[8] = no;
                                                    relaunchMethod.invoke(activityThread, args);
                                                } else {
                                                    activity.recreate();
                                                }
                                            } finally {
                                                // Posted in finally, so the mode-1 RecreateTask with
                                                // the application and callbacks is queued even when
                                                // the relaunch throws.
                                                mainHandler.post(new RecreateTask(application, callbacks, 1, false));
                                            }
                                            return;
                                        }
                                    }
                                } catch (Throwable ignored) {}
                            }
                            // Reached when any precondition fails or the reflection throws. That
                            // includes a failed relaunch, after its finally block has already
                            // posted the mode-1 task, so the activity is still recreated.
                            activity.recreate();
                        }
                    }
                    return;
                }
            case 2:
                ((EventManager) target).requestDrain();
                return;
            case 3:
                ((BroadcastReceiver.PendingResult) target).finish();
                return;
            case 4:
                ((PolygonGeofencingProcessor.LoiteringEvent) target).onDelayElapsed();
                return;
            case 5:
                ((TSGeofenceManager.EnabledFollower) target).sync();
                return;
            case 6:
                {
                    Completion completion = (Completion) target;
                    // A null completion is skipped; otherwise it completes with a null value.
                    if (completion != null) {
                        completion.complete(null);
                    }
                    return;
                }
            case 7:
                {
                    View view = (View) target;
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT, so the keyboard is shown as an
                    // implicit request for this view.
                    view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, 1);
                    return;
                }
            case 8:
                ((TSLog.DestroyLogTask) target).run();
                return;
            case 9:
                ((TSSQLiteAppender) target).flush();
                return;
            case 10:
                ((GeofencingService.TransitionTask) target).run();
                return;
            case 11:
                ((MainThreadTimer) target).fire();
                return;
            case 12:
                {
                    SettleTracker tracker = (SettleTracker) target;
                    // Cleared before either branch runs, so the flag is false after this step
                    // whichever path follows.
                    tracker.settlePosted = false;
                    SideSheetBehavior behavior = tracker.behavior;
                    DragHelper dragHelper = behavior.viewDragHelper;
                    // Settling goes on while the drag helper reports more motion. Otherwise the
                    // target state is applied, but only when behavior.state is 2 (settling).
                    if (dragHelper != null && dragHelper.continueSettling()) {
                        tracker.continueSettling(tracker.targetState);
                    } else if (behavior.state == 2) {
                        behavior.setStateInternal(tracker.targetState);
                    }
                    return;
                }
            case 13:
                {
                    ConnectivityReceiver receiver = (ConnectivityReceiver) target;
                    EventSink events = receiver.events;
                    ConnectivityManager manager = receiver.connectivity.manager;
                    // Sends the capability-derived network types of the currently active network
                    // to the event sink on every run.
                    events.success(ContentInfoBuilder.networkTypes(manager.getNetworkCapabilities(manager.getActiveNetwork())));
                    return;
                }
            case 14:
                ((ClearTextDelegate) target).animateIcon(true);
                return;
            case 15:
                {
                    DropdownDelegate delegate = (DropdownDelegate) target;
                    // One popup-state read drives both the end icon's checked state and
                    // popupDirty, so the two always agree after this runs.
                    boolean popupShowing = delegate.autoCompleteView.isPopupShowing();
                    delegate.setEndIconChecked(popupShowing);
                    delegate.popupDirty = popupShowing;
                    return;
                }
            case 16:
                ((TextInputLayout) target).editText.requestLayout();
                return;
            case 17:
                {
                    // The driver is reached through the target's dispatcher, not from the target
                    // directly.
                    AnimationDriver driver = ((AnimationDriver) target).dispatcher.driver;
                    // Two clock reads: frameTime stamps each animator's last frame, while
                    // currentTime is only compared with delayed start times.
                    long frameTime = SystemClock.uptimeMillis();
                    ArrayList callbacks = driver.callbacks;
                    long currentTime = SystemClock.uptimeMillis();
                    for (int i = 0; i < callbacks.size(); i++) {
                        SpringAnimator animator = (SpringAnimator) callbacks.get(i);
                        if (animator != null) {
                            CompactMap delayedStartTimes = driver.delayedStartTimes;
                            // An animator with a pending delayed start is skipped until its start
                            // time is strictly before currentTime. With start 1000, a currentTime
                            // of 1000 skips it and 1001 removes the entry and animates it.
                            Long startTime = (Long) delayedStartTimes.get(animator);
                            if (startTime != null) {
                                if (startTime >= currentTime) {
                                    continue;
                                }
                                delayedStartTimes.remove(animator);
                            }
                            long lastFrameTime = animator.lastFrameTime;
                            // Zero marks an animator's first frame: the time is recorded and the
                            // current value is pushed to the property with no spring step.
                            if (lastFrameTime == 0L) {
                                animator.lastFrameTime = frameTime;
                                animator.setPropertyValue(animator.value);
                            } else {
                                animator.lastFrameTime = frameTime;
                                float durationScale = SpringAnimator.getDriver().durationScale;
                                // Elapsed time is divided by the duration scale, so 16 ms at scale
                                // 2 gives 8 ms. A scale of 0 uses 2147483647 as the step instead
                                // of dividing by zero.
                                long deltaTime = durationScale == 0.0F ? 2147483647L : (long) ((frameTime - lastFrameTime) / durationScale);
                                int finished;
                                // An end request jumps straight to the spring's final position,
                                // applying any pending target first, and zeroes velocity, so the
                                // animator finishes this frame.
                                if (animator.endRequested) {
                                    float pendingPosition = animator.pendingPosition;
                                    // Float.MAX_VALUE marks that no retarget is pending; it is
                                    // reset to that value once the pending position is applied.
                                    if (pendingPosition != Float.MAX_VALUE) {
                                        animator.spring.finalPosition = pendingPosition;
                                        animator.pendingPosition = Float.MAX_VALUE;
                                    }
                                    animator.value = (float) animator.spring.finalPosition;
                                    animator.velocity = 0.0F;
                                    animator.endRequested = false;
                                    finished = 1;
                                } else {
                                    if (animator.pendingPosition != Float.MAX_VALUE) {
                                        // Advance half a frame, switch to the pending target, then advance the rest
                                        SpringModel spring = animator.spring;
                                        float value = animator.value;
                                        double velocity = animator.velocity;
                                        // Integer halving drops any odd millisecond: a delta of 17
                                        // gives two 8 ms steps, so 16 ms are simulated.
                                        long halfDelta = deltaTime / 2L;
                                        MotionState midState = spring.updateValues(value, velocity, halfDelta);
                                        SpringModel retargeted = animator.spring;
                                        retargeted.finalPosition = animator.pendingPosition;
                                        animator.pendingPosition = Float.MAX_VALUE;
                                        MotionState endState = retargeted.updateValues(midState.value, midState.velocity, halfDelta);
                                        animator.value = endState.value;
                                        animator.velocity = endState.velocity;
                                    } else {
                                        MotionState state = animator.spring.updateValues(animator.value, animator.velocity, deltaTime);
                                        animator.value = state.value;
                                        animator.velocity = state.velocity;
                                    }
                                    // The value is clamped to [minValue, maxValue] before the rest
                                    // test, so the test sees the bounded value.
                                    float clampedValue = animator.value = Math.min(animator.value = Math.max(animator.value, animator.minValue), animator.maxValue);
                                    float currentVelocity = animator.velocity;
                                    SpringModel force = animator.spring;
                                    force.getClass();
                                    // Finished only when velocity is below the velocity threshold
                                    // and the distance to the final position is below the value
                                    // threshold; then the value is snapped exactly to the final
                                    // position.
                                    if (!(Math.abs(currentVelocity) < force.velocityThreshold) || !(Math.abs(clampedValue - (float) force.finalPosition) < force.valueThreshold)) {
                                        finished = 0;
                                    } else {
                                        animator.value = (float) animator.spring.finalPosition;
                                        animator.velocity = 0.0F;
                                        finished = 1;
                                    }
                                }
                                // Clamped again before being applied, so a snapped final position
                                // outside the bounds is still limited to [minValue, maxValue].
                                animator.setPropertyValue(animator.value = Math.max(animator.value = Math.min(animator.value, animator.maxValue), animator.minValue));
                                if (finished != 0) {
                                    ArrayList endListeners = animator.endListeners;
                                    // A finished animator's slot is set to null rather than
                                    // removed, because the callbacks list is still being walked by
                                    // index; listDirty makes the compaction below remove the gap.
                                    animator.running = false;
                                    AnimationDriver animationDriver = SpringAnimator.getDriver();
                                    animationDriver.delayedStartTimes.remove(animator);
                                    ArrayList driverCallbacks = animationDriver.callbacks;
                                    int indexOf = driverCallbacks.indexOf(animator);
                                    if (indexOf >= 0) {
                                        driverCallbacks.set(indexOf, null);
                                        animationDriver.listDirty = true;
                                    }
                                    // Resetting lastFrameTime and startValueSet means a restart
                                    // takes the first-frame path again.
                                    animator.lastFrameTime = 0L;
                                    animator.startValueSet = false;
                                    for (int j = 0; j < endListeners.size(); j++) {
                                        if (endListeners.get(j) != null) {
                                            SeekEndListener listener = (SeekEndListener) endListeners.get(j);
                                            float endValue = animator.value;
                                            SeekState seekState = listener.seekState;
                                            EventKind endEvent = TransitionEvents.END;
                                            TransitionGroup group = seekState.transition;
                                            // An end value below 1 moves the transition group's
                                            // play time to its total duration, runs the reset
                                            // action, clears the group's animators and sends END
                                            // to the detached clone parent. A value of 1 or more
                                            // just sends END to the group itself.
                                            if (endValue < 1.0F) {
                                                long duration = group.totalDuration;
                                                TransitionNode child = group.childAt(0);
                                                TransitionNode cloneParent = child.cloneParent;
                                                // The child's cloneParent is cleared before seeking,
                                                // and the saved reference receives the END
                                                // notification afterwards.
                                                child.cloneParent = null;
                                                group.setPlayTime(-1L, seekState.playTime);
                                                group.setPlayTime(duration, -1L);
                                                seekState.playTime = duration;
                                                TransitionResetAction resetAction = seekState.resetAction;
                                                if (resetAction != null) {
                                                    resetAction.run();
                                                }
                                                group.animators.clear();
                                                if (cloneParent != null) {
                                                    cloneParent.notifyListeners(cloneParent, endEvent, true);
                                                }
                                            } else {
                                                group.notifyListeners(group, endEvent, false);
                                            }
                                        }
                                    }
                                    // Null listeners are pruned only after the notify loop,
                                    // walking backwards so each removal does not shift entries
                                    // still to be checked.
                                    for (int j = endListeners.size() - 1; j >= 0; j--) {
                                        if (endListeners.get(j) == null) {
                                            endListeners.remove(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Compaction happens once, after all animators are stepped, and only when some
                    // slot was nulled this frame.
                    if (driver.listDirty) {
                        for (int i = callbacks.size() - 1; i >= 0; i--) {
                            if (callbacks.get(i) == null) {
                                callbacks.remove(i);
                            }
                        }
                        // On API 33 and above, the duration-scale listener is unregistered and
                        // dropped as soon as no callbacks remain.
                        if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                            ScaleListenerHolder holder = driver.scaleListenerHolder;
                            ValueAnimator.unregisterDurationScaleChangeListener(holder.listener);
                            holder.listener = null;
                        }
                        driver.listDirty = false;
                    }
                    // A new frame callback is posted only while callbacks remain, so the frame
                    // loop stops by itself once every animator has finished and been removed.
                    if (callbacks.size() > 0) {
                        FrameScheduler scheduler = driver.frameScheduler;
                        Runnable frameRunnable = driver.frameRunnable;
                        scheduler.choreographer.postFrameCallback(new FrameTick(frameRunnable));
                    }
                    return;
                }
            case 18:
                ((LoaderTask) target).loader.jni.prefetchDefaultFontManager();
                return;
            case 19:
                {
                    FontMetadataLoader loader = (FontMetadataLoader) target;
                    Object lock;
                    lock = loader.lock;
                    synchronized (lock) {
                        // The callback is checked under the loader's lock. If it is already null,
                        // nothing is fetched and cleanUp is not called.
                        if (loader.callback == null) {
                            return;
                        }
                    }
                    Throwable failure;
                    // Two exits handle failure: break traced ends the open trace section from the
                    // first beginSection before the failure is reported, while break failed
                    // reports it directly. Both paths end at onFailed and cleanUp.
                    failed: {
                        Throwable tracedFailure;
                        traced: {
                            FontResult font;
                            Context context;
                            FontResult[] fonts;
                            try {
                                font = loader.fetchFont();
                                int status = font.status;
                                if (status == 2) {
                                    Object waitLock;
                                    waitLock = loader.lock;
                                    synchronized (waitLock) {}
                                }
                                // Any nonzero status throws. The exception is caught below as a
                                // plain failure, so it reaches onFailed without touching any trace
                                // section.
                                if (status != 0) {
                                    throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                                }
                                try {
                                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                                    FontProviderHelper helper = loader.fontProviderHelper;
                                    context = loader.context;
                                    helper.getClass();
                                    fonts = new FontResult[]{font};
                                    // A second, nested trace section is opened here. It is ended
                                    // either when typeface creation throws or right after it
                                    // succeeds.
                                    Trace.beginSection(TextUtil.sectionName("TypefaceCompat.createFromFontInfo"));
                                } catch (Throwable e) {
                                    tracedFailure = e;
                                    break traced;
                                }
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                            Typeface typeface;
                            try {
                                // The font result is wrapped in a one-element array and converted
                                // with style 0.
                                typeface = TypefaceHelper.impl.createFromFontInfo(context, fonts, 0);
                            } catch (Throwable e) {
                                try {
                                    Trace.endSection();
                                    throw e;
                                } catch (Throwable inner) {
                                    tracedFailure = inner;
                                    break traced;
                                }
                            }
                            EmojiMetadata metadata;
                            try {
                                Trace.endSection();
                                MappedByteBuffer buffer = FontBuffers.mapFile(loader.context, font.uri);
                                // A null buffer or typeface becomes an exception, which takes the
                                // traced failure path like the metadata errors.
                                if (buffer == null || typeface == null) {
                                    throw new RuntimeException("Unable to open file.");
                                }
                                try {
                                    // This innermost section is ended on both the success and the
                                    // exception path before the outer handler runs.
                                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                    metadata = new EmojiMetadata(typeface, FontBuffers.readMetadata(buffer));
                                } catch (Throwable e) {
                                    Trace.endSection();
                                    throw e;
                                }
                                Trace.endSection();
                            } catch (Throwable e) {
                                tracedFailure = e;
                                break traced;
                            }
                            try {
                                // Ends the section opened by the first beginSection before
                                // delivering the result.
                                Trace.endSection();
                                // The callback is read again under the lock because it may have
                                // been cleared since the first check; onLoaded runs while the lock
                                // is held.
                                synchronized (loader.lock) {
                                    Results callback = loader.callback;
                                    if (callback != null) {
                                        callback.onLoaded(metadata);
                                    }
                                }
                                loader.cleanUp();
                                return;
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                        }
                        // Ends the still-open outer trace section, then rethrows so the same
                        // exception becomes the reported failure.
                        try {
                            Trace.endSection();
                            throw tracedFailure;
                        } catch (Throwable e) {
                            failure = e;
                        }
                    }
                    // Failure is delivered under the lock and only if a callback is still set;
                    // cleanUp follows on this path too.
                    synchronized (loader.lock) {
                        Results callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(failure);
                        }
                    }
                    loader.cleanUp();
                    return;
                }
            case 20:
                ((FragmentActivity) target).invalidateMenu();
                return;
            case 21:
                {
                    ReportFullyDrawnExecutorImpl executor = (ReportFullyDrawnExecutorImpl) target;
                    Runnable pending = executor.runnable;
                    // A pending runnable runs at most once and is then cleared; if it throws, it
                    // stays set.
                    if (pending != null) {
                        pending.run();
                        executor.runnable = null;
                    }
                    return;
                }
            case 22:
                FullyDrawnReporter.reportOnce((FullyDrawnReporter) target);
                return;
            case 23:
                {
                    ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                    // The first check sends ON_PAUSE when owner.resumedCounter is zero and sets
                    // owner.pauseSent. The second sends ON_STOP only when owner.startedCounter is
                    // zero and owner.pauseSent is already set.
                    if (owner.resumedCounter == 0) {
                        owner.pauseSent = true;
                        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    if (owner.startedCounter == 0 && owner.pauseSent) {
                        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        // stopSent is set only after ON_STOP has been dispatched.
                        owner.stopSent = true;
                    }
                    return;
                }
            case 24:
                ((SingleLocationRequest) target).onTimeout();
                return;
            case 25:
                ((PlatformViewsSwitch) target).setEnabled(false);
                return;
            case 26:
                {
                    View mapView = (MapView) target;
                    // The RedrawTask is posted to the view's queue, so it runs later on the view's
                    // thread and not inside this call.
                    mapView.post(new RedrawTask(0, mapView));
                    return;
                }
            case 27:
                ((DeferredCall) target).execute();
                return;
            case 28:
                // Goes through the static MaterialButton.relayout helper rather than a method call
                // on the button itself.
                MaterialButton.relayout((MaterialButton) target);
                return;
            // Covers every type not listed above, including negative values and values above 28.
            default:
                ((CarouselLayoutManager) target).requestLayout();
                return;
        }
    }
}
