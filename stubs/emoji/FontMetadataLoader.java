package emoji;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.FontRequest;
import android.provider.FontsContract;

import fontprovider.FontProviderHelper;

import fonts.FontResult;

import java.util.concurrent.Executor;

import loading.Results;

/** Stand-in for emoji2's font-request metadata loader: fetches the emoji font from a font provider. */
public class FontMetadataLoader implements MetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public final FontProviderHelper fontProviderHelper = new FontProviderHelper();
    public Executor executor;
    public Results callback;
    /** The load step that load() runs on the executor (TaskRunner kind 19 of the merged classes). */
    public Runnable loadStep;

    public FontMetadataLoader(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void load(Results callback) {
        synchronized (lock) {
            this.callback = callback;
            // Without an executor this stub loads nothing, unlike emoji2, which makes its own
            // background executor.
            if (executor != null && loadStep != null) {
                executor.execute(loadStep);
            }
        }
    }

    /** The first font that the provider returns for the request. */
    public FontResult fetchFont() throws PackageManager.NameNotFoundException {
        FontsContract.FontFamilyResult result = fontProviderHelper.fetchFonts(context, request);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return new FontResult(fonts[0].getResultCode(), fonts[0].getUri());
    }

    /** Drops the callback and the executor once loading has ended. */
    public void cleanUp() {
        synchronized (lock) {
            callback = null;
            executor = null;
        }
    }
}
