package fonts;

import android.graphics.Typeface;

/** Stand-in for androidx.core's font-loaded callback. */
public interface TypefaceCallback {
    void onTypefaceLoaded(Typeface typeface);
}
