/*
 * Supplies each user's id as the stable key for their list row.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.User

internal object CreateGroupUserKey : (User) -> Any {
    override fun invoke(user: User) =
        user.id
}
