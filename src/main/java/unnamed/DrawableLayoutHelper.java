/*
 * Passes a layout direction value straight to the drawable's own setLayoutDirection.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableLayoutHelper {
    public static void setLayoutDirection(Drawable drawable, int layoutDirection) {
        drawable.setLayoutDirection(layoutDirection);
    }
}
