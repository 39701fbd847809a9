package unnamed;

/**
 * A named value carrying an offset, which is zero until setOffset is called.
 */
public class OffsetRecord extends NamedValue {
    private long offset;

    public OffsetRecord(String name, int count) {
        super(name, count);
    }

    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long o) {
        this.offset = o;
    }
}
