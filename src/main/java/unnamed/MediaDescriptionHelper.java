/*
 * Static wrappers that accept and return media descriptions and their builders as Object, casting
 * each argument to MediaDescription or MediaDescription.Builder before calling the matching
 * platform method. Passing any other type throws ClassCastException. A description is made by
 * calling newBuilder, then the setters on that same object, then build, and it can be written to
 * and read back from a Parcel.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

/**
 * A helper class to hold onto an API 21 {@link MediaDescription}.
 */
class MediaDescriptionHelper {
    /**
     * Each getter returns what the platform object holds, which may be null for fields never set
     * on the builder.
     */
    public static String getMediaId(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getMediaId();
    }

    public static CharSequence getTitle(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getTitle();
    }

    public static CharSequence getSubtitle(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getSubtitle();
    }

    public static CharSequence getDescription(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getDescription();
    }

    public static Bitmap getIconBitmap(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getIconBitmap();
    }

    public static Uri getIconUri(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getIconUri();
    }

    public static Bundle getExtras(Object mediaDescription) {
        return ((MediaDescription) mediaDescription).getExtras();
    }

    /**
     * Writes in the platform's parcel format, so the data must be read back with createFromParcel
     * after the parcel is rewound to where writing began.
     */
    public static void writeToParcel(Object mediaDescription,
                                      Parcel dest, int flags) {
        ((MediaDescription) mediaDescription).writeToParcel(dest, flags);
    }

    /**
     * Reads from the parcel's current position and advances it; the returned Object is a
     * MediaDescription.
     */
    public static Object createFromParcel(Parcel in) {
        return MediaDescription.CREATOR.createFromParcel(in);
    }

    /**
     * A helper class to hold onto an API 21 {@link MediaDescription.Builder}.
     */
    static class MediaDescriptionBuilderHelper {

        /**
         * The builder is returned as Object. Every setter below mutates the builder passed to it,
         * and build creates the MediaDescription from its current state.
         */
        public static Object newBuilder() {
            return new MediaDescription.Builder();
        }

        public static void setMediaId(Object b, String mediaId) {
            ((MediaDescription.Builder) b).setMediaId(mediaId);
        }

        public static void setTitle(Object b, CharSequence title) {
            ((MediaDescription.Builder) b).setTitle(title);
        }

        public static void setSubtitle(Object b, CharSequence subtitle) {
            ((MediaDescription.Builder) b).setSubtitle(subtitle);
        }

        public static void setDescription(Object b, CharSequence description) {
            ((MediaDescription.Builder) b).setDescription(description);
        }

        public static void setIconBitmap(Object b, Bitmap icon) {
            ((MediaDescription.Builder) b).setIconBitmap(icon);
        }

        public static void setIconUri(Object b, Uri iconUri) {
            ((MediaDescription.Builder) b).setIconUri(iconUri);
        }

        public static void setExtras(Object b, Bundle extras) {
            ((MediaDescription.Builder) b).setExtras(extras);
        }

        /**
         * The result is an Object that the getters above accept.
         */
        public static Object build(Object b) {
            return ((MediaDescription.Builder) b).build();
        }
    }
}
