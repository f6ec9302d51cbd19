package modifiers;

import keys.KeyCodePair;

/**
 * A meta state mask with the keys, left and right, that press it.
 */
public final class ModifierGroup {
    public final int mask;
    /**
     * Stored as given: the caller's array is not copied.
     */
    public final KeyCodePair[] keys;

    public ModifierGroup(int mask, KeyCodePair[] keys) {
        this.mask = mask;
        this.keys = keys;
    }
}
