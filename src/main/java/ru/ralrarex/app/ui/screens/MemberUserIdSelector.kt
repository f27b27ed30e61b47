/*
 * Function object that maps each CommunityMember to its userId string.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.CommunityMember

internal object MemberUserIdSelector : Function1<CommunityMember, String> {
    override fun invoke(value: CommunityMember): String {
        return value.userId
    }
}
