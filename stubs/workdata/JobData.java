package workdata;

import java.util.Map;

/** androidx.work's Data under another name; G0.j is it. */
public class JobData extends G0.j {
    public JobData(Map<String, ?> values) {
        super(values);
    }
}
