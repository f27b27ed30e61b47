/*
 * Shows a post's title as bold 22sp text in spaceMonoFamily, drawn as a lazy list item. The 28sp
 * line height keeps wrapped titles evenly spaced.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

// ── Lazy item composables ────────────────────────────────────────────────────
@Composable
internal fun LazyItemScope.PostTitle(post: Post) {
    Text(
        post.title, color = FmbColors.text, fontSize = 22.sp,
        fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily,
        lineHeight = 28.sp
    )
}
