// Stand-in for the Android Support Library 27 (support-compat): android.support.v4.content.ContextCompat.
// Hands on to the framework's Context methods.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * These calls need API 21 or 23; the support library falls back on older versions.
 */
public class ContextCompat {
    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
