package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.CommunityMember

/** Maps a list index to the key of the member at that index. */
class MemberKeyAt(
    private val key: (CommunityMember) -> Any,
    private val items: List<CommunityMember>
) : Function1<Int, Any> {
    /**
     * Keys must be unique per member, as lazy list keys require.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
