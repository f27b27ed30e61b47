/*
 * Returns a user's id as an Any-typed key.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.User

internal object ProfileUserIdKey : Function1<User, Any> {
    override fun invoke(user: User): Any = user.id
}
