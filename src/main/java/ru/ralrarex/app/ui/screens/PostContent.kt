/*
 * Shows a post's body text as one Text in a lazy list item, in the theme's bodyLarge style with a
 * fixed 24sp line height.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
internal fun LazyItemScope.PostContent(post: Post) {
    Text(
        post.content, color = FmbColors.text, lineHeight = 24.sp,
        style = MaterialTheme.typography.bodyLarge
    )
}
