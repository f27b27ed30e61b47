package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

// Новые посты — первыми (по убыванию timestamp).
internal class PostsNewestFirst(): Comparator<Post> {
    override fun compare(a: Post, b: Post): Int {
        // Comparing b to a reverses the order, so larger timestamps come first.
        return compareValues(b.timestamp, a.timestamp)
    }

}
