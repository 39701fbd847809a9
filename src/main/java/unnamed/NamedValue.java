package unnamed;

/**
 * Holds a name and a count; only the name has a getter here.
 */
public class NamedValue {
    public static int MODE_FIRST;
    public static int MODE_SECOND;
    private int count;
    private String name;

    static {
        // Assigned in the static block, not inline, and left non-final, so other code can reassign
        // them.
        MODE_FIRST = 1;
        MODE_SECOND = 2;
    }

    public NamedValue(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return this.name;
    }
}
