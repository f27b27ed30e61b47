package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.CommunityMember

// Участники по возрастанию веса роли.
internal class CommunityMemberRoleComparator(): Comparator<CommunityMember> {
    override fun compare(a: CommunityMember, b: CommunityMember): Int {
        // sortedWith is stable, so equal role weights keep their community.members order.
        return compareValues(roleWeight(a.role), roleWeight(b.role))
    }

}

// Вес роли: админ — 0, модератор — 1, остальные — 2.
internal fun roleWeight(role: String): Int = when (role) {
    "admin" -> 0; "moderator" -> 1; else -> 2
}
