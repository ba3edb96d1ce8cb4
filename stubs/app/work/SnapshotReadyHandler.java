package app.work;

import channel.MethodResult;

import mapplugin.MapController;

/** Stand-in for the MapLibre Flutter plugin's snapshot-ready handler: the controller and the call to reply to. */
public class SnapshotReadyHandler {
    public final MapController controller;
    public final MethodResult result;

    public SnapshotReadyHandler(MapController controller, MethodResult result) {
        this.controller = controller;
        this.result = result;
    }
}
