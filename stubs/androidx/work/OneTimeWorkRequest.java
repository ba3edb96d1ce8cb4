package androidx.work;

import androidx.work.impl.model.WorkSpec;

import java.util.UUID;

/** Stand-in for androidx.work's OneTimeWorkRequest: a request to run a worker class once. */
public class OneTimeWorkRequest extends WorkRequest {
    public OneTimeWorkRequest(WorkSpec workSpec) {
        super(workSpec);
    }

    /** Stand-in for androidx.work's OneTimeWorkRequest.Builder: builds a request to run a worker class once. */
    public static class Builder {
        /** The work spec that the request carries. */
        public final WorkSpec workSpec;

        public Builder(Class<?> workerClass) {
            workSpec = new WorkSpec(UUID.randomUUID().toString(), workerClass.getName());
        }

        /**
         * Builds share one spec and id, unlike androidx.work's fresh ones.
         */
        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workSpec);
        }
    }
}
