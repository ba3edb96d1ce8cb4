package typeface;

import parcelables.ParcelAndTypefaceHelper;

/** Stand-in for androidx.core's TypefaceCompat: holds the implementation that builds a typeface from font files. */
public final class TypefaceHelper {
    public static final ParcelAndTypefaceHelper impl = new ParcelAndTypefaceHelper();

    private TypefaceHelper() {
    }
}
