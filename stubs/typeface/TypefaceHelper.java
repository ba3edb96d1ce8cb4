package typeface;

/** Stand-in for androidx.core's TypefaceCompat: holds the implementation that builds a typeface from font files. */
public final class TypefaceHelper {
    public static final android.support.v4.media.session.a_2 impl = new android.support.v4.media.session.a_2();

    private TypefaceHelper() {
    }
}
