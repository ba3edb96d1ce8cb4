package io.flutter.plugin.editing;

/** Stand-in for the listener registration that a location-updates request hands to the location service. */
public class i {
}
