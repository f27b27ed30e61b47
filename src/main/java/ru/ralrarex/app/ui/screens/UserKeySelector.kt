/*
 * Keys a user by id with a "u-" prefix, e.g. id 7 gives "u-7".
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.User

internal object UserKeySelector : (User) -> Any? {
    override operator fun invoke(it: User) = "u-${it.id}"
}
