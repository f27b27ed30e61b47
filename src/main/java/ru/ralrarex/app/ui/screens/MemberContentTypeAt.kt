package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.CommunityMember

/** Maps a list index to the content type of the member at that index. */
class MemberContentTypeAt(
    private val contentType: (CommunityMember) -> Any?,
    private val items: List<CommunityMember>
) : Function1<Int, Any?> {
    /**
     * Looks up the member by index, so the index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
