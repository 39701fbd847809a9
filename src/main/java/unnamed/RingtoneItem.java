/*
 * Holds one ringtone entry: an id, a title and a Uri, each set once by the constructor and only
 * read through getters.
 */
package unnamed;

import android.net.Uri;

public class RingtoneItem {
    private int id;
    private String title;
    private Uri uri;

    public RingtoneItem(int id, String title, Uri uri) {
        this.id = id;
        this.title = title;
        this.uri = uri;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }
}
