package renrevik.idol.barrage

// Maps a lazy-list index to the key of the item at that position.
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items; returned keys must be unique in the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
