package workutil;

/** androidx.work's Data check under another name; P0.f_2.Z is it. */
public final class JobDataValidator {
    private JobDataValidator() {
    }

    public static byte[] validate(G0.j data) {
        return P0.f_2.Z(data);
    }
}
