/*
 * Builds a key as my- followed by the community id, so id 42 gives my-42.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Community

internal object CommunitiesMyItemKey : (Community) -> Any {
    override fun invoke(it: Community): Any = "my-" + it.id
}
