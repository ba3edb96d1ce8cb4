package android.support.v4.media.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for a merged class of outside statics; here Play services' SafeParcelWriter: an object
 * header (l0 opens it, m0 closes it) holding fields, each a header int (0xFFFF0000 | id) and a size,
 * then the value. It also stands for androidx.core's TypefaceCompat implementation (r).
 */
public class a_2 {
    public static int l0(Parcel parcel, int header) {
        return openHeader(parcel, header);
    }

    /** A null value is left out. */
    public static void h0(Parcel parcel, int field, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        final int start = openHeader(parcel, field);
        value.writeToParcel(parcel, flags);
        m0(parcel, start);
    }

    public static void m0(Parcel parcel, int start) {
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
    public android.graphics.Typeface r(android.content.Context context, fonts.FontResult[] fonts, int style) {
        for (fonts.FontResult font : fonts) {
            if (font.status != 0) {
                continue;
            }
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
