package unnamed;

/**
 * One entry of a folder listing: its name and its type (a directory or a file); only the name has
 * a getter here.
 */
public class BrowserEntry {
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_FILE = 2;

    private int type;
    private String name;

    public BrowserEntry(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }
}
