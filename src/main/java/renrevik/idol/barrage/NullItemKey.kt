package renrevik.idol.barrage

// Default item key: no key for any item.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returning null gives the lazy list no custom key for any item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
