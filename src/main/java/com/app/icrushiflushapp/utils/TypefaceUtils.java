/*
 * Loads font files from assets through a process-wide cache, and can swap the platform's monospace
 * typeface for a bundled Roboto font by writing the static Typeface.MONOSPACE field through
 * reflection.
 */
package com.app.icrushiflushapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class TypefaceUtils {

    private static final String TAG = "Typefaces";

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface loadTypeface(Context context, String assetPath) {
        // Holding the lock on the shared table across check and create means concurrent callers
        // never load the same asset twice.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    typefaceCache.put(assetPath, typeface);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // A failed load is not cached, so a later call with the same path tries again.
                    return null;
                }
            }

            return typefaceCache.get(assetPath);
        }
    }

    public static void overrideMonospaceTypeface(Context context) {
        try {
            // Only below Ice Cream Sandwich does the font come from the cache; newer versions load
            // a fresh instance.
            final Typeface roboto =
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                            TypefaceUtils.loadTypeface(context, "RobotoRegular.ttf") :
                            Typeface.createFromAsset(context.getAssets(), "RobotoRegular.ttf");

            // After this write, code that reads Typeface.MONOSPACE gets the Roboto font instead.
            final Field monospaceField = Typeface.class.getDeclaredField("MONOSPACE");
            monospaceField.setAccessible(true);
            monospaceField.set(null, roboto);
        } catch (NoSuchFieldException e) {
            Log.e("APP", e.toString());
        } catch (IllegalAccessException e) {
            Log.e("APP", e.toString());
        }
    }
}
