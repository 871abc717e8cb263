package renrevik.idol.barrage

// Maps a lazy-list index to the content type of the item at that position.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items; equal types let the list reuse item compositions.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
