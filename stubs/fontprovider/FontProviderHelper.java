package fontprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.FontRequest;
import android.provider.FontsContract;

/** Stand-in for emoji2's font provider helper: asks the platform's font provider for fonts. */
public class FontProviderHelper {
    public FontsContract.FontFamilyResult fetchFonts(Context context, FontRequest request)
            throws PackageManager.NameNotFoundException {
        return FontsContract.fetchFonts(context, null, request);
    }
}
