package keys;

/**
 * One side of a modifier: its physical key and the logical key it sends.
 */
public final class KeyCodePair {
    /**
     * Both codes are fixed once the pair is built.
     */
    public final long physicalKey;
    public final long logicalKey;

    public KeyCodePair(long physicalKey, long logicalKey) {
        this.physicalKey = physicalKey;
        this.logicalKey = logicalKey;
    }
}
