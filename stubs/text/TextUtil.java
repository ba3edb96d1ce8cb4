package text;

/** Stand-in for androidx's trace-section naming. */
public final class TextUtil {
    /** The longest section name that android.os.Trace takes. */
    public static final int MAX_SECTION_NAME_LENGTH = 127;

    private TextUtil() {
    }

    public static String sectionName(String name) {
        return name.length() <= MAX_SECTION_NAME_LENGTH ? name : name.substring(0, MAX_SECTION_NAME_LENGTH);
    }
}
