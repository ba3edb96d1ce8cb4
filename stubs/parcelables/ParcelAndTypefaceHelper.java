package parcelables;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for a merged class of outside statics; here Play services' SafeParcelWriter: an object
 * header (beginObjectHeader opens it, finishObjectHeader closes it) holding fields, each a header int
 * (0xFFFF0000 | id) and a size, then the value. It also stands for androidx.core's TypefaceCompat
 * implementation (createFromFontInfo).
 */
public class ParcelAndTypefaceHelper {
    public static int beginObjectHeader(Parcel parcel, int header) {
        return openHeader(parcel, header);
    }

    /** A null value is left out. */
    public static void writeParcelable(Parcel parcel, int field, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        final int start = openHeader(parcel, field);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        final int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static int openHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** The typeface of the first font file that opens (status 0), or null. */
    public android.graphics.Typeface createFromFontInfo(android.content.Context context, fonts.FontResult[] fonts, int style) {
        for (fonts.FontResult font : fonts) {
            if (font.status != 0) {
                continue;
            }
            // The style is ignored here and the first font with status 0 wins; androidx.core picks
            // the font closest in weight and slant.
            try (android.os.ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(font.uri, "r", null)) {
                if (fd != null) {
                    return new android.graphics.Typeface.Builder(fd.getFileDescriptor()).build();
                }
            } catch (java.io.IOException | RuntimeException e) {
                // try the next font
            }
        }
        return null;
    }
}
