package unnamed;

/**
 * A directory of a folder listing, with its modification time, which is zero until set.
 */
public class DirectoryEntry extends BrowserEntry {
    private long lastModified;

    public DirectoryEntry(String name, int type) {
        super(name, type);
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
