package D0;

import G0.j;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for androidx.work's Data.Builder: collects values, then builds a checked Data. */
public class l_2 {
    public final int a;
    public final LinkedHashMap<String, Object> b = new LinkedHashMap<>();

    public l_2(int kind) {
        this.a = kind;
    }

    /** Puts every value of the map. */
    public l_2 v(Map<String, ?> values) {
        b.putAll(values);
        return this;
    }

    /** The Data of the values put so far; throws if a value has a type Data does not hold. */
    public j p() {
        j data = new j(b);
        P0.f_2.Z(data);
        return data;
    }
}
