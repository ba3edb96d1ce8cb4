package androidx.work.impl.model;

import androidx.work.Data;
import androidx.work.OutOfQuotaPolicy;

import java.util.Collections;

/** Stand-in for androidx.work's WorkSpec: what one work request runs and how. */
public class WorkSpec {
    public final String id;
    public final String workerClassName;
    /** Input data. */
    public Data input = new Data(Collections.emptyMap());
    /** Expedited. */
    public boolean expedited;
    /** What expedited work does when its quota runs out. */
    public OutOfQuotaPolicy outOfQuotaPolicy;

    /**
     * Leaves outOfQuotaPolicy null; androidx.work defaults it to
     * RUN_AS_NON_EXPEDITED_WORK_REQUEST.
     */
    public WorkSpec(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }
}
