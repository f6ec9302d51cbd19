package enums

/**
 * Enum values stored as ints count from 1, so a stored value's ordinal is one less.
 */
object EnumOrdinals {
    /**
     * A stored 1 gives ordinal 0. A stored 0 gives -1.
     */
    @JvmStatic
    fun ordinal(value: Int): Int = value - 1
}
