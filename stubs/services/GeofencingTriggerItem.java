package services;

/**
 * Stand-in for Play services' Geofence interface; app.location.GeofenceTriggerEntry implements it.
 */
public interface GeofencingTriggerItem {
}
