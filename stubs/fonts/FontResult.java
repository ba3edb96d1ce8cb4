package fonts;

import android.net.Uri;

/** Stand-in for androidx.core's FontInfo: a font file from a font provider and its result code (0 = OK). */
public class FontResult {
    public final int status;
    public final Uri uri;

    public FontResult(int status, Uri uri) {
        this.status = status;
        this.uri = uri;
    }
}
