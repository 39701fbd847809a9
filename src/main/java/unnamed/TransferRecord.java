package unnamed;

/**
 * Adds start and end positions to a named value. Both stay zero until set, and enabled starts
 * false.
 */
public class TransferRecord extends NamedValue {
    private long start;
    private long end;
    private boolean enabled;

    public TransferRecord(String name, int count) {
        super(name, count);
        this.enabled = false;
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long s) {
        this.start = s;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long e) {
        this.end = e;
    }
}
