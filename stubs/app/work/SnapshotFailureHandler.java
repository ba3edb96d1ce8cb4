package app.work;

import channel.MethodResult;

import mapplugin.MapController;

/** Stand-in for the MapLibre Flutter plugin's snapshot-failure handler: the controller and the call to reply to. */
public class SnapshotFailureHandler {
    public final MapController controller;
    public final MethodResult result;

    public SnapshotFailureHandler(MapController controller, MethodResult result) {
        this.controller = controller;
        this.result = result;
    }
}
