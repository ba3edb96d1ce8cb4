package androidx.work;

import java.util.UUID;

/** Stand-in for androidx.work's WorkerParameters: the id and input that a worker is built with. */
public final class WorkerParameters {
    public final UUID id;
    public final Data inputData;

    public WorkerParameters(UUID id, Data inputData) {
        this.id = id;
        this.inputData = inputData;
    }
}
