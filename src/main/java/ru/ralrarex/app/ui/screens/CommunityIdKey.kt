/*
 * Uses the community id itself as the key, with no prefix added.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Community

internal object CommunityIdKey : (Community) -> Any {
    override fun invoke(it: Community): Any = it.id
}
