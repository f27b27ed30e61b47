/*
 * Stateless function object that maps a Post to its id, for use wherever a (Post) -> String is
 * expected.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

internal object PostIdSelector : (Post) -> String {
    override fun invoke(post: Post): String {
        return post.id
    }
}
