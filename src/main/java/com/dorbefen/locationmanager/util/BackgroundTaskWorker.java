package com.dorbefen.locationmanager.util;

import future.SettableResult;

/** Runs a library task as background work, completing its future when done. */
public final class BackgroundTaskWorker {
    /** Attaches the work's completer (CallbackAdapter 4). */
    public Object b(SettableResult completer) {
        throw new UnsupportedOperationException("not yet: [device]");
    }
}
