package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.CommunityMember

// Участники по возрастанию веса роли.
internal class CommunityMemberRoleComparator(): Comparator<CommunityMember> {
    override fun compare(a: CommunityMember, b: CommunityMember): Int {
        // sortedWith is stable, so equal role weights keep their community.members order.
        return compareValues(roleWeight(a.role), roleWeight(b.role))
    }

}
