/*
 * Adds one clickable row per share target to a lazy column. Each row shows the target's avatar and
 * its title on a single line. Clicking a row builds a FeedShareToDialogAction from the coroutine
 * scope, the shared post state, the view model, that target and the post, then invokes it at once.
 * Rows are keyed by the FeedTargetKey of their target, and every row uses a null content type.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.theme.FmbColors

internal class FeedTargetsContent(
    private val targets: List<DialogItem>,
    private val scope: CoroutineScope,
    private val sharePostState: MutableState<Post?>,
    private val vm: AppViewModel,
    private val post: Post,
) {
    operator fun invoke(lazyColumn: LazyListScope) {
        // Lazy lists need unique keys, so two targets giving equal FeedTargetKey values would
        // clash here.
        lazyColumn.items(targets.size, key = { index: Int ->
            FeedTargetKey(targets[index])
        }, contentType = {
            null
        }) { index: Int ->
            val item = targets[index]
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth().clickable(
                    onClick = {
                        FeedShareToDialogAction(
                            scope,
                            sharePostState,
                            vm,
                            item,
                            post
                        )()
                    }
                ).padding(
                    vertical = 7.dp
                ),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                FmbAvatar(item.user, item.title, 30)
                androidx.compose.foundation.layout.Spacer(
                    androidx.compose.ui.Modifier.width(
                        9.dp
                    )
                )
                // One line with an ellipsis keeps long titles from wrapping the row.
                Text(
                    text = item.title,
                    color = FmbColors.text,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
