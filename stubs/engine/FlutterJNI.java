package engine;

import android.graphics.Typeface;

/** Stand-in for Flutter's native engine interface; the engine is not here, so prefetching loads the platform's default font. */
public class FlutterJNI {
    public Typeface defaultFont;

    public void prefetchDefaultFontManager() {
        defaultFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    }
}
