/*
 * Fills a lazy list with search results, choosing its sections from the current tab value. On
 * "all", each non-empty group among hashtags, people and posts gets a header and its rows. On
 * "people" or "posts", only that group is shown, or a placeholder message when it is empty. The
 * tab is read each time invoke runs, query is handed on to the hashtag row, and me is read while
 * each person row composes. Person rows come from the stored key, content-type and content
 * lambdas, while post rows are built inline.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Lays the lists out in the order given; clicks go to onOpenProfile with a user id, or to
 * onOpenPost through OpenPostTapAction.
 */
internal class SearchScreenLazyContent(
  private val hashtags: List<Map.Entry<String, Int>>,
  private val people: List<User>,
  private val posts: List<Post>,
  private val tab: MutableState<String>,
  private val query: MutableState<String>,
  private val onOpenProfile: (String) -> Unit,
  private val me: State<User>,
  private val onOpenPost: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
  override fun invoke(listScope: LazyListScope) {
    // Hashtags appear only on the all tab; the filtered tabs never show them, even when the list
    // is non-empty.
    if (tab.value == "all" && hashtags.isNotEmpty()) {
      listScope.item(
        key = null,
        contentType = null,
        content = {
          Text("Хештеги", style = MaterialTheme.typography.labelSmall, color = FmbColors.textMuted)
        }
      )
      // The hashtag row receives the shared query state itself rather than its current string.
      listScope.item(
        key = null,
        contentType = null,
        content = {
          HashtagsItem(hashtags, query)(this)
        }
      )
    }
    // On the all tab an empty people list is skipped without a message; the placeholder further
    // down appears only on the people tab.
    if ((tab.value == "all" || tab.value == "people") && people.isNotEmpty()) {
      listScope.item(
        key = null,
        contentType = null,
        content = {
          PeopleHeader(people)(this)
        }
      )
      // Keys from UserKeySelector must be unique across the whole list, since lazy lists reject
      // duplicate keys.
      listScope.items(
        count = people.size,
        key = personKey,
        contentType = personContentType,
        itemContent = itemContent
      )
    }
    // With tab "posts" and 2 posts, this adds a header reading "Посты · 2" followed by two rows.
    if ((tab.value == "all" || tab.value == "posts") && posts.isNotEmpty()) {
      listScope.item(
        key = null,
        contentType = null,
        content = {
          Text("Посты · ${posts.size}", style = MaterialTheme.typography.labelSmall, color = FmbColors.textMuted)
        }
      )
      // Unlike people, each post row is built inline; its clicks go through OpenPostTapAction with
      // the row's post.
      listScope.items(
        count = posts.size,
        key = postKey,
        contentType = { index -> PostContentType.invoke(posts[index]) },
        itemContent = { index ->
          val post = posts[index]
          Column(
            modifier = Modifier
              .fillMaxWidth()
              .border(0.5.dp, FmbColors.border)
              .background(FmbColors.panel)
              .clickable(
                onClick = OpenPostTapAction(onOpenPost, post)
              )
              .padding(11.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
          ) {
            // Author name first, then the community badge when there is one.
            Row(
              horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.CenterVertically
            ) {
              Text(
                text = post.authorName,
                style = MaterialTheme.typography.labelSmall,
                color = FmbColors.text,
                fontWeight = FontWeight.Bold
              )
              Spacer(modifier = Modifier.width(6.dp))
              // The badge is skipped for a null or blank community name, and a blank title
              // is skipped the same way.
              if (post.communityName != null && !post.communityName.isBlank()) {
                FmbBadge(post.communityName, true)
              }
            }
            // A blank title drops the whole Text, so its 4dp top padding goes with it.
            if (!post.title.isBlank()) {
              Text(
                text = post.title,
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.titleSmall,
                color = FmbColors.text
              )
            }
            // Content is shown even when blank, unlike the title.
            Text(
              text = post.content,
              modifier = Modifier.padding(top = 3.dp),
              style = MaterialTheme.typography.bodySmall,
              color = FmbColors.muted,
              maxLines = 3,
              overflow = TextOverflow.Ellipsis
            )
          }
        }
      )
    }
    // Empty-state placeholders for the filtered tabs
    if (tab.value == "people" && people.isEmpty()) {
      // Reached only when the people tab is active and nothing matched; the all tab shows no
      // placeholder even when every list is empty.
      listScope.item(
        key = null,
        contentType = null,
        content = { FmbEmpty("Ничего не нашёл — попробуй другое слово.") }
      )
    }
    if (tab.value == "posts" && posts.isEmpty()) {
      listScope.item(
        key = null,
        contentType = null,
        content = { FmbEmpty("Ничего не нашёл — попробуй другое слово.") }
      )
    }
  }

  /**
   * Declared after invoke but set up at construction, so it is ready before any call; the lazy
   * list passes indices from 0 below people.size.
   */
  private val personKey: Function1<Int, Any> = {
    UserKeySelector.invoke(people[it])
  }

  private val personContentType: (Int) -> Any? = {
    ProfileUserNoContentType.invoke(people[it])
  }

  /**
   * me is read while the row composes, so rows use the current user's id.
   */
  private val itemContent: @Composable LazyItemScope.(Int) -> Unit = { index ->
    PlayerRow(people[index], rank = null, youId = me.value.id) { onOpenProfile(people[index].id) }
  }

  /**
   * Post keys come from PostIdSelector and, like person keys, must not repeat anywhere in the
   * list, because people and posts share one lazy list.
   */
  private val postKey: Function1<Int, Any> = {
    PostIdSelector.invoke(posts[it])
  }
}
