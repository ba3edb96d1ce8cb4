/*
 * Decides which geofence transitions delivered by the monitoring service become emitted geofence
 * events. handleGeofencingEvent looks up each triggering identifier in GeofenceStore and asks a
 * GeofenceTriggerGate for a verdict. Each geofence is then dropped, fired now, fired as a
 * synthesized ENTER-then-EXIT pair, deferred until a fresh fix, routed to polygon monitoring, or
 * given a silent state update. Trusted transitions go through fireGeofenceTransition, which
 * updates entry state and posts a GeofenceEvent on the EventBus. Deferred ones are re-judged by
 * confirmDeferredTransitions with the same gate once the fix arrives, and each return path of
 * handleGeofencingEvent runs the caller's onComplete.
 */
package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.location.Location;

import app.location.GeofenceTriggerEntry;
import app.location.LocationClient;

import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.core.GeofenceStore;
import com.dorbefen.locationmanager.core.LocationTriggerDispatcher;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.location.TSGeofenceTriggerRequest;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import services.GeofenceMonitorProvider;
import services.GeofenceTransitionEvent;
import services.GeofencingTriggerItem;

import org.json.JSONException;

/**
 * Processes geofence transitions: trigger gating, deferred confirmation, polygon handling.
 * Accepted transitions are emitted as GeofenceEvent.
 */
public final class GeofencingProcessor {

    /**
     * Holds static methods only and is never instantiated.
     */
    private GeofencingProcessor() {}

    /**
     * Passes its arguments unchanged to confirmDeferredTransitions.
     */
    public static void handleDeferredTransitions(
            Context context,
            GeofenceTriggerGate gate,
            List<TSGeofence> deferredGeofences,
            int transition,
            Location confirmAnchorLoc,
            Location lastGoodLocation
    ) {
        confirmDeferredTransitions(context, gate, deferredGeofences, transition, confirmAnchorLoc, lastGoodLocation);
    }

    /**
     * Re-asks the gate about each deferred geofence, with the confirmation fix in place of the
     * original trigger location. Only a TRUST_TRIGGER verdict fires, and it uses the confirmation
     * fix as the event location. Any other verdict, including another defer, is logged and
     * dropped, so a geofence is deferred at most once.
     */
    public static void confirmDeferredTransitions(
            Context context,
            GeofenceTriggerGate gate,
            List<TSGeofence> deferredGeofences,
            int transition,
            Location confirmAnchorLoc,
            Location lastGoodLocation
    ) {
        // Without a confirmation fix, no deferred geofence fires. A PENDING_EXIT state set while
        // deferring an exit is left as it was.
        if (confirmAnchorLoc == null) {
            TSLog.logger.warn(TSLog.warn("Deferred geofence confirm-location returned null; ignoring deferred transitions"));
            return;
        }
        // Falls back to the manager's current last-good location when the caller passes none. The
        // result can still be null; the gate then receives null and the banner omits that row.
        if (lastGoodLocation == null) {
            lastGoodLocation = TSLocationManager.getInstance(context).getLastGoodLocationNow();
        }
        // Read once, so every geofence in the batch is judged with the same moving flag.
        boolean isMoving = TSConfig.getInstance(context).getIsMoving();

        for (TSGeofence geofence : deferredGeofences) {
            GeofenceTriggerGate.Result confirmResult = gate.interrogate(
                    transition,
                    confirmAnchorLoc,
                    lastGoodLocation,
                    geofence,
                    isMoving
            );
            if (confirmResult.verdict == GeofenceTriggerGate.Verdict.TRUST_TRIGGER) {
                fireGeofenceTransition(context, geofence, transition, confirmAnchorLoc, lastGoodLocation);
            } else {
                StringBuilder bannerBuilder = new StringBuilder();
                bannerBuilder.append(TSLog.header("Ignoring deferred geofence transition after confirm"));
                bannerBuilder.append(TSLog.boxRow("id=" + geofence.getIdentifier()));
                bannerBuilder.append(TSLog.boxRow("transition=" + transition));
                bannerBuilder.append(TSLog.boxRow("verdict=" + confirmResult.verdict));
                bannerBuilder.append(TSLog.boxRow("reason=" + confirmResult.reason));
                bannerBuilder.append(TSLog.boxRow("📍 Confirm=" + confirmAnchorLoc));
                if (lastGoodLocation != null) {
                    bannerBuilder.append(TSLog.boxRow("📍 LastGood=" + lastGoodLocation));
                }
                bannerBuilder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                TSLog.logger.warn(bannerBuilder.toString());
            }
        }
    }

    /**
     * Entry point for one delivery from the geofence monitoring service, which may carry several
     * triggering geofences sharing one transition and one trigger location. The method sorts them
     * first and fires afterwards, so the LocationUpdate emit comes before any geofence event.
     */
    public static void handleGeofencingEvent(
            Context context,
            GeofenceTransitionEvent geofencingEvent,
            Runnable onComplete
    ) {
        // A code of -1 means no error. Any other code logs and ends processing, and code 1000 also
        // resets the geofence manager.
        if (geofencingEvent.errorCode != -1) {
            TSLog.logger.warn(TSLog.warn("Geofencing error: " + geofencingEvent.errorCode));
            if (geofencingEvent.errorCode == 1000) {
                TSGeofenceManager.getInstance(context).reset();
            }
            onComplete.run();
            return;
        }

        // A null list is completed without firing. An empty list falls through the loop and
        // completes at the empty-lists check further down.
        if (geofencingEvent.triggeringGeofences == null) {
            TSLog.logger.warn(TSLog.warn("GeofencingEvent.getTriggeringGeofences() returned null <IGNORED>"));
            onComplete.run();
            return;
        }

        // Only transitions 1, 2 and 4 are handled; below they are labelled ENTER, EXIT and DWELL.
        // Anything else completes silently without a log entry.
        int transition = geofencingEvent.transition;
        if (transition != 1 &&
                transition != 2 &&
                transition != 4) {
            onComplete.run();
            return;
        }

        // The chime picked here is played for accepted and synthesized geofences. Polygon
        // geofences use their own on/off chimes instead.
        String transitionSymbol = "UNKNOWN";
        String chime = "";
        if (transition == 1) {
            transitionSymbol = "ENTER";
            chime = "tslocationmanager_beep_trip_up_dry";
        } else if (transition == 2) {
            transitionSymbol = "EXIT";
            chime = "tslocationmanager_beep_trip_dry";
        } else if (transition == 4) {
            transitionSymbol = "DWELL";
            chime = "tslocationmanager_beep_trip_up_echo";
        }

        // Gathers one row per accepted or polygon geofence. It is logged only if hasHeader is set,
        // so an event whose geofences are all ignored or deferred produces no summary banner.
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(TSLog.header("Geofencing Event: " + transitionSymbol));

        TSGeofenceManager geofenceManager = TSGeofenceManager.getInstance(context);
        TSLocationManager locationManager = TSLocationManager.getInstance(context);
        TSConfig config = TSConfig.getInstance(context);
        List<TSGeofence> geofenceList = new ArrayList<>();
        // A fresh gate is built per event with fixed metre thresholds. The same instance is handed
        // to the deferred-confirmation callback, so confirmation uses identical rules.
        GeofenceTriggerGate.Options gateOptions = new GeofenceTriggerGate.Options();
        gateOptions.outlierOutsideByM = 500.0F;
        gateOptions.minMarginM = 50.0F;
        gateOptions.maxAwfulAccuracyM = 200.0F;
        GeofenceTriggerGate triggerGate = new GeofenceTriggerGate(gateOptions, config.geo());

        // The trigger location can be null. The banners and the LocationUpdate emit check for
        // that, while the gate and fireGeofenceTransition receive it as is.
        Location triggerLocation = geofencingEvent.triggeringLocation;
        Location lastGoodLocation = locationManager.getLastGoodLocationNow();
        GeofenceStore geofenceStore = GeofenceStore.getInstance(context);
        // deferredGeofences wait for a confirmation fix, and synthesizedGeofences get an ENTER and
        // an EXIT. pendingTriggeringGeofences collects every item not fired immediately, so those
        // items can be removed from the event afterwards.
        List<TSGeofence> deferredGeofences = new ArrayList<>();
        List<TSGeofence> synthesizedGeofences = new ArrayList<>();
        List<GeofencingTriggerItem> pendingTriggeringGeofences = new ArrayList<>();
        boolean hasHeader = false;

        // Each item is read as a GeofenceTriggerEntry to obtain its identifier.
        for (GeofencingTriggerItem item : geofencingEvent.triggeringGeofences) {
            GeofenceTriggerEntry triggerEntry = (GeofenceTriggerEntry) item;
            TSGeofence tsLocalGeofence = geofenceStore.getGeofence(triggerEntry.identifier);
            // An identifier with no stored geofence is removed from the location client's
            // monitoring, so it should not trigger again. It is not added to
            // pendingTriggeringGeofences, so it stays in the event's list.
            if (tsLocalGeofence == null) {
                LocationClient locationClient = GeofenceMonitorProvider.getClient(context);
                List<String> missingIdentifiers = new ArrayList<>();
                missingIdentifiers.add(triggerEntry.identifier);
                locationClient.removeGeofencesById(missingIdentifiers);
                TSLog.logger.error(TSLog.warn("Failed to find Geofence: " + triggerEntry.identifier));
                continue;
            }

            // Normalizes a stale pending exit before the gate reads the geofence's entry state, so
            // an old deferred exit cannot sway this verdict.
            tsLocalGeofence.normalizePendingExitIfStale(geofenceStore, "GeofencingService");

            // The moving flag is read from config on each iteration here, unlike the single read
            // in confirmDeferredTransitions.
            GeofenceTriggerGate.Result triggerCheck = triggerGate.interrogate(
                    transition,
                    triggerLocation,
                    lastGoodLocation,
                    tsLocalGeofence,
                    config.getIsMoving()
            );
            // An ENTER for a geofence already inside is logged and dropped with no state change
            // and no event.
            if (triggerCheck.verdict == GeofenceTriggerGate.Verdict.IGNORE_DUPLICATE_ENTER) {
                StringBuilder bannerBuilder = new StringBuilder();
                bannerBuilder.append(TSLog.header("Ignoring duplicate geofence ENTER (already inside)"));
                bannerBuilder.append(TSLog.boxRow("id=" + tsLocalGeofence.getIdentifier()));
                bannerBuilder.append(TSLog.boxRow("entryState=" + TSGeofence.EntryState.fromInt(tsLocalGeofence.getEntryState())));
                if (triggerLocation != null) {
                    bannerBuilder.append(TSLog.boxRow("📍 Trigger=" + triggerLocation));
                }
                bannerBuilder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                TSLog.logger.warn(bannerBuilder.toString());
                pendingTriggeringGeofences.add(item);
                continue;
            } else if (triggerCheck.verdict == GeofenceTriggerGate.Verdict.IGNORE_SPURIOUS_EXIT_NEVER_ENTERED) {
                StringBuilder bannerBuilder = new StringBuilder();
                bannerBuilder.append(TSLog.header("Ignoring spurious geofence EXIT (never entered)"));
                bannerBuilder.append(TSLog.boxRow("id=" + tsLocalGeofence.getIdentifier()));
                bannerBuilder.append(TSLog.boxRow("entryState=" + TSGeofence.EntryState.fromInt(tsLocalGeofence.getEntryState())));
                bannerBuilder.append(TSLog.boxRow("reason=" + triggerCheck.reason));
                if (triggerCheck.eval != null) {
                    bannerBuilder.append(TSLog.boxRow(String.format(
                            "dist=%.1fm radius=%.1fm acc=%.1fm outsideBy=%.1fm",
                            triggerCheck.eval.distM,
                            triggerCheck.eval.radiusM,
                            triggerCheck.eval.accM,
                            triggerCheck.eval.outsideByM
                    )));
                }
                if (triggerLocation != null) {
                    bannerBuilder.append(TSLog.boxRow("📍 Trigger=" + triggerLocation));
                }
                if (lastGoodLocation != null) {
                    bannerBuilder.append(TSLog.boxRow("📍 Current=" + lastGoodLocation));
                }
                bannerBuilder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                TSLog.logger.warn(bannerBuilder.toString());
                pendingTriggeringGeofences.add(item);
                continue;
            } else if (triggerCheck.verdict == GeofenceTriggerGate.Verdict.SYNTHESIZE_MISSED_TRANSIT) {
                StringBuilder bannerBuilder = new StringBuilder();
                bannerBuilder.append(TSLog.header("Synthesizing missed-ENTER transit (EXIT-only delivery)"));
                bannerBuilder.append(TSLog.boxRow("id=" + tsLocalGeofence.getIdentifier()));
                bannerBuilder.append(TSLog.boxRow("entryState=" + TSGeofence.EntryState.fromInt(tsLocalGeofence.getEntryState())));
                if (triggerCheck.eval != null) {
                    bannerBuilder.append(TSLog.boxRow(String.format(
                            "dist=%.1fm radius=%.1fm acc=%.1fm outsideBy=%.1fm",
                            triggerCheck.eval.distM,
                            triggerCheck.eval.radiusM,
                            triggerCheck.eval.accM,
                            triggerCheck.eval.outsideByM
                    )));
                }
                if (triggerLocation != null) {
                    bannerBuilder.append(TSLog.boxRow("📍 Trigger=" + triggerLocation));
                }
                bannerBuilder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                TSLog.logger.info(bannerBuilder.toString());
                TSMediaPlayer.getInstance().debug(context, chime);
                pendingTriggeringGeofences.add(item);
                synthesizedGeofences.add(tsLocalGeofence);
                hasHeader = true;
                continue;
            } else if (triggerCheck.verdict == GeofenceTriggerGate.Verdict.DEFER_CONFIRM_LOCATION) {
                StringBuilder bannerBuilder = new StringBuilder();
                bannerBuilder.append(TSLog.header("Deferring geofence transition (untrusted trigger location)"));
                bannerBuilder.append(TSLog.boxRow("id=" + tsLocalGeofence.getIdentifier()));
                bannerBuilder.append(TSLog.boxRow("transition=" + transitionSymbol));
                if (triggerCheck.eval != null) {
                    bannerBuilder.append(TSLog.boxRow(String.format(
                            "dist=%.1fm radius=%.1fm acc=%.1fm outsideBy=%.1fm",
                            triggerCheck.eval.distM,
                            triggerCheck.eval.radiusM,
                            triggerCheck.eval.accM,
                            triggerCheck.eval.outsideByM
                    )));
                }
                if (triggerLocation != null) {
                    bannerBuilder.append(TSLog.boxRow("📍 Trigger=" + triggerLocation));
                }
                if (lastGoodLocation != null) {
                    bannerBuilder.append(TSLog.boxRow("📍 LastGood=" + lastGoodLocation));
                }
                bannerBuilder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
                TSLog.logger.warn(bannerBuilder.toString());
                if (transition == 2) {
                    tsLocalGeofence.setState(TSGeofence.EntryState.PENDING_EXIT, false, geofenceStore);
                }
                pendingTriggeringGeofences.add(item);
                deferredGeofences.add(tsLocalGeofence);
                continue;
            }

            // A geofence that contains a polygon never reaches geofenceList and never fires its
            // own transition. ENTER starts polygon monitoring. Every other transition, DWELL
            // included, takes the exit branch.
            if (tsLocalGeofence.isPolygon()) {
                pendingTriggeringGeofences.add(item);
                if (transition == 1) {
                    TSMediaPlayer.getInstance().debug(context, "tslocationmanager_chime_short_on");
                    geofenceManager.startMonitoringPolygon(tsLocalGeofence);
                    messageBuilder.append(TSLog.boxRow("ENTER containing geofence of Polygon: " + triggerEntry.identifier));
                } else {
                    TSMediaPlayer.getInstance().debug(context, "tslocationmanager_chime_short_off");

                    String polygonIdentifier = tsLocalGeofence.getIdentifier();
                    // The polygon state is cleared before the polygon EXIT fires, so a repeated
                    // exit finds it false and fires nothing. Monitoring is stopped whether or not
                    // the polygon was flagged.
                    if (geofenceManager.getPolygonState(polygonIdentifier)) {
                        geofenceManager.setPolygonState(polygonIdentifier, false);
                        PolygonGeofencingProcessor.fireGeofenceEvent(context, polygonIdentifier, geofencingEvent.triggeringLocation, transition);
                    }

                    geofenceManager.stopMonitoringPolygon(tsLocalGeofence.getIdentifier());
                    messageBuilder.append(TSLog.boxRow("EXIT containing geofence of Polygon: " + triggerEntry.identifier));
                }
                hasHeader = true;
                continue;
            }

            // With notifications off for this transition, ENTER and EXIT still record INSIDE or
            // OUTSIDE without a sync request, so later gate checks see the right state. DWELL
            // leaves the state as it is, and no event fires for any of them.
            if (transition == 1 && !tsLocalGeofence.getNotifyOnEntry() ||
                    transition == 2 && !tsLocalGeofence.getNotifyOnExit() ||
                    transition == 4 && !tsLocalGeofence.getNotifyOnDwell()) {

                TSGeofence.EntryState entryState = null;
                if (transition == 1) {
                    entryState = TSGeofence.EntryState.INSIDE;
                } else if (transition == 2) {
                    entryState = TSGeofence.EntryState.OUTSIDE;
                }
                if (entryState != null) {
                    tsLocalGeofence.setState(entryState, false, geofenceStore);
                }
                pendingTriggeringGeofences.add(item);
                continue;
            }

            // Reaching here means the gate trusted the trigger and notifications are on, so the
            // geofence fires without waiting.
            TSMediaPlayer.getInstance().debug(context, chime);

            messageBuilder.append(TSLog.boxRow(triggerEntry.identifier));
            geofenceList.add(tsLocalGeofence);
            hasHeader = true;
        };

        // After this the event keeps only the geofences fired immediately, plus any unknown
        // identifiers.
        geofencingEvent.triggeringGeofences.removeAll(pendingTriggeringGeofences);

        if (hasHeader) {
            messageBuilder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            TSLog.logger.info(messageBuilder.toString());
        }

        // Nothing to fire or confirm, so the call completes here. Polygon handling has already
        // happened inside the loop.
        if (geofenceList.isEmpty() && deferredGeofences.isEmpty() && synthesizedGeofences.isEmpty()) {
            onComplete.run();
            return;
        }

        // Emitted once per event, before any geofence event, and only when a trigger location
        // exists.
        if (triggerLocation != null) {
            TSEventBus.get().emit("locationUpdate", new LocationUpdate(triggerLocation, config.getIsMoving()));
        }

        // Fire trusted transitions immediately.
        for (TSGeofence tsGeofence : geofenceList) {
            fireGeofenceTransition(context, tsGeofence, transition, triggerLocation, lastGoodLocation);
        }

        // ENTER is fired before EXIT, so fireGeofenceTransition leaves the geofence OUTSIDE, and
        // only the ENTER requests a sync.
        for (TSGeofence tsGeofence : synthesizedGeofences) {
            fireGeofenceTransition(context, tsGeofence, 1, triggerLocation, lastGoodLocation);
            fireGeofenceTransition(context, tsGeofence, 2, triggerLocation, lastGoodLocation);
        }

        // Without deferred work the call completes now. Otherwise completion moves into the
        // position callback below.
        if (deferredGeofences.isEmpty()) {
            onComplete.run();
            return;
        }

        // Asks for a fresh fix of 3 samples, not persisted, at most 1000 ms old, with a desired
        // accuracy of 10.0.
        locationManager.getCurrentPosition(((TSGeofenceTriggerRequest.Builder) new TSGeofenceTriggerRequest.Builder(context)
                .setSamples(3)
                .setPersist(false)
                .setMaximumAge(1000L)
                .setDesiredAccuracy(10.0)
                .setCallback(new TSLocationCallback() {
                    @Override
                    public void onLocation(LocationEvent event) {
                        // Uses the lastGoodLocation captured before the request, not one refreshed
                        // after the fix.
                        confirmDeferredTransitions(
                                context,
                                triggerGate,
                                deferredGeofences,
                                transition,
                                event.getLocation(),
                                lastGoodLocation
                        );
                        onComplete.run();
                    }

                    @Override
                    public void onError(Integer error) {
                        TSLog.logger.warn(TSLog.warn("Geofence confirm-location failed; ignoring deferred transitions code=" + error));
                        onComplete.run();
                    }
                }))
                .build());
    }

    /**
     * Fires one geofence transition. It first logs distances, then updates entry state: ENTER sets
     * INSIDE and requests a sync, EXIT sets OUTSIDE, and any other transition saves the current
     * state again. It then builds a geofence-type TSLocation from the trigger location, hands it
     * to LocationTriggerDispatcher and posts the GeofenceEvent. If building the event throws
     * JSONException, the error is logged and neither dispatch nor post happens, but the state
     * change already applied remains.
     */
    public static void fireGeofenceTransition(
            Context context,
            TSGeofence tsGeofence,
            int transition,
            Location triggerLocation,
            Location lastGoodLocation
    ) {
        GeofenceStore geofenceStore = GeofenceStore.getInstance(context);
        // Both log helpers return early on null inputs, so they are safe to call with a missing
        // trigger or last-good location.
        logCenterDistance("Trigger vs Geofence center: " + tsGeofence.getIdentifier(), transition, triggerLocation, tsGeofence);
        logTriggerVsLastLocation("Trigger vs last location: " + tsGeofence.getIdentifier(), triggerLocation, lastGoodLocation);

        TSGeofence.EntryState updateState;
        boolean requestSync = false;
        if (transition == 1) {
            updateState = TSGeofence.EntryState.INSIDE;
            requestSync = true;
        } else if (transition == 2) {
            updateState = TSGeofence.EntryState.OUTSIDE;
        } else {
            updateState = TSGeofence.EntryState.fromInt(tsGeofence.getEntryState());
        }
        tsGeofence.setState(updateState, requestSync, geofenceStore);

        TSLocation tsLocation = new TSLocation(context, TSLocation.TYPE_GEOFENCE, triggerLocation);
        tsLocation.addGeofencingEvent(transition, tsGeofence);

        try {
            LocationEvent locationEvent = LocationEvent.buildWithTSLocation(tsLocation);
            GeofenceEvent tsGeofenceEvent = new GeofenceEvent(transition, tsGeofence, locationEvent);
            LocationTriggerDispatcher triggerDispatcher = LocationTriggerDispatcher.getInstance(context);
            triggerDispatcher.handleLocation(tsLocation, false);
            EventBus.getDefault().post(tsGeofenceEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            TSLog.logger.error(TSLog.error(e.getMessage()), e);
        }
    }

    /**
     * Logs how far the trigger fix lies from the geofence centre, after giving it the benefit of
     * its accuracy. Example: distance 130 m, accuracy 20 m and radius 100 m give minPossibleDist
     * 110 m and outsideBy 10 m. The same value is printed as insideBy for ENTER, where a negative
     * number means inside; distance 60 m and accuracy 15 m give insideBy -55 m.
     */
    public static void logCenterDistance(String prefix, int transition, Location triggerLocation, TSGeofence tsGeofence) {
        if (triggerLocation == null || tsGeofence == null) {
            return;
        }
        // Only latitude and longitude are set, which is all distanceTo needs.
        Location geofenceCenter = new Location("geofence-center");
        geofenceCenter.setLatitude(tsGeofence.getLatitude());
        geofenceCenter.setLongitude(tsGeofence.getLongitude());

        float distanceMeters = triggerLocation.distanceTo(geofenceCenter);
        float radiusMeters = tsGeofence.getRadius();

        // A fix without accuracy counts as exact, so the minimum possible distance equals the
        // measured one.
        float accuracyMeters = triggerLocation.hasAccuracy() ? triggerLocation.getAccuracy() : 0f;
        // Clamped at zero, because an accuracy larger than the distance would otherwise give a
        // negative distance.
        float minPossibleDistanceMeters = Math.max(0f, distanceMeters - accuracyMeters);

        long triggerAgeMs = TSLocationManager.locationAge(triggerLocation);

        boolean isEnter = (transition == 1);
        float outsideByMeters = minPossibleDistanceMeters - radiusMeters;
        String marginLabel = isEnter ? ("insideBy=" + outsideByMeters + "m") : ("outsideBy=" + outsideByMeters + "m");

        StringBuilder builder = new StringBuilder();
        builder.append(TSLog.header(prefix));
        builder.append(TSLog.boxRow("📍 Trigger=" + triggerLocation));
        builder.append(TSLog.boxRow("dist=" + distanceMeters + "m radius=" + radiusMeters + "m"));
        builder.append(TSLog.boxRow("minPossibleDist=" + minPossibleDistanceMeters + "m (" + marginLabel + ")"));
        builder.append(TSLog.boxRow("triggerAge=" + triggerAgeMs + "ms provider=" + triggerLocation.getProvider()));
        builder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        TSLog.logger.info(builder.toString());
    }

    /**
     * Logs how far the trigger fix is from the last known location and the speed needed to cover
     * that gap. Pairs closer than 1 m are not logged.
     */
    public static void logTriggerVsLastLocation(String prefix, Location triggerLocation, Location lastLocation) {
        if (triggerLocation == null || lastLocation == null) {
            return;
        }

        float distanceMeters = triggerLocation.distanceTo(lastLocation);
        if (distanceMeters < 1.0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(TSLog.header(prefix));

        long triggerAgeMs = TSLocationManager.locationAge(triggerLocation);
        builder.append(TSLog.boxRow("A: " + triggerLocation.getLatitude() + "," + triggerLocation.getLongitude() + " acc=" + (triggerLocation.hasAccuracy() ? triggerLocation.getAccuracy() : "n/a") + " age=" + triggerAgeMs + "ms provider=" + triggerLocation.getProvider()));

        // A time of 0 or less is treated as missing, and then the age and the speed are shown as
        // n/a.
        boolean hasLastLocationTimestamp = lastLocation.getTime() > 0;
        String lastProvider = lastLocation.getProvider() != null ? lastLocation.getProvider() : "n/a";
        String lastAccuracy = lastLocation.hasAccuracy() ? String.valueOf(lastLocation.getAccuracy()) : "n/a";

        if (hasLastLocationTimestamp) {
            long lastAgeMs = TSLocationManager.locationAge(lastLocation);
            builder.append(TSLog.boxRow("B: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + " acc=" + lastAccuracy + " age=" + lastAgeMs + "ms provider=" + lastProvider));
        } else {
            builder.append(TSLog.boxRow("B: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + " acc=" + lastAccuracy + " age=n/a provider=" + lastProvider));
        }

        builder.append(TSLog.boxRow(String.format(Locale.US, "distance=%.1fm", distanceMeters)));

        if (triggerLocation.getTime() > 0 && hasLastLocationTimestamp) {
            long dtMs = triggerLocation.getTime() - lastLocation.getTime();
            // The absolute gap is used, so the order of the two fixes does not matter.
            double dtCurrent = Math.abs(dtMs) / 1000.0;

            // Gaps of 0.5 s or less give infinity rather than a huge or undefined speed. Example:
            // 150 m over 30 s is 5.00 m/s, which is 18.0 km/h.
            double requiredSpeedMs = (dtCurrent > 0.5) ? (distanceMeters / dtCurrent) : Double.POSITIVE_INFINITY;
            double requiredSpeedKmh = Double.isFinite(requiredSpeedMs) ? (requiredSpeedMs * 3.6) : Double.POSITIVE_INFINITY;

            builder.append(TSLog.boxRow("Δt(A-B)=" + dtMs + "ms"));
            if (Double.isFinite(requiredSpeedMs)) {
                builder.append(TSLog.boxRow(String.format(Locale.US, "requiredSpeed=%.2f m/s (%.1f km/h)", requiredSpeedMs, requiredSpeedKmh)));
            } else {
                builder.append(TSLog.boxRow("requiredSpeed=∞ (Δt too small)"));
            }
        } else {
            builder.append(TSLog.boxRow("Δt(A-B)=n/a (missing timestamp)"));
            builder.append(TSLog.boxRow("requiredSpeed=n/a"));
        }

        builder.append("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        TSLog.logger.info(builder.toString());
    }

}
