package com.dorbefen.locationmanager.logger;

/** The log store's appender. */
public final class TSSQLiteAppender {
    public void g() {
        throw new UnsupportedOperationException("not yet: [logger]");
    }

    public void a(Runnable first, Runnable second) {
        throw new UnsupportedOperationException("not yet: [logger]");
    }
}
