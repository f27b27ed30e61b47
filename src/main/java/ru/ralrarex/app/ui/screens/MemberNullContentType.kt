/*
 * Content-type selector for member list items that returns null for every member.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.CommunityMember

internal object MemberNullContentType : (CommunityMember) -> Any? {
    override fun invoke(member: CommunityMember): Any? {
        return null
    }

}
