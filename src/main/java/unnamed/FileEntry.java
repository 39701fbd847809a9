package unnamed;

/**
 * A file of a folder listing, with its size and modification time. Both stay zero until set, and
 * enabled starts false.
 */
public class FileEntry extends BrowserEntry {
    private long size;
    private long lastModified;
    private boolean enabled;

    public FileEntry(String name, int type) {
        super(name, type);
        this.enabled = false;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
