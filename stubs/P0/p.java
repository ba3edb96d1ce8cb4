package P0;

import G0.F_2;

import androidx.work.Data;

import java.util.Collections;

/** Stand-in for androidx.work's WorkSpec: what one work request runs and how. */
public class p {
    public final String id;
    public final String workerClassName;
    /** Input data. */
    public Data e = new Data(Collections.emptyMap());
    /** Expedited. */
    public boolean q;
    /** What expedited work does when its quota runs out. */
    public F_2 r;

    public p(String id, String workerClassName) {
        this.id = id;
        this.workerClassName = workerClassName;
    }
}
