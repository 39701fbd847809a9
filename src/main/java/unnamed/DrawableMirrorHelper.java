/*
 * Reports whether a drawable mirrors itself automatically in right-to-left layouts.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class DrawableMirrorHelper {
    public static boolean isAutoMirrored(Drawable drawable) {
        return drawable.isAutoMirrored();
    }
}
