package androidx.work;

import G0.j;

import java.util.UUID;

/** Stand-in for androidx.work's WorkerParameters: the id and input that a worker is built with. */
public final class WorkerParameters {
    public final UUID id;
    public final j inputData;

    public WorkerParameters(UUID id, j inputData) {
        this.id = id;
        this.inputData = inputData;
    }
}
