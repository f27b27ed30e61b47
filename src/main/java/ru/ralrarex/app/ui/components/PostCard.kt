package ru.ralrarex.app.ui.components

import androidx.compose.runtime.Composable
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.screens.FeedPostCard

/** Пост в результатах поиска — карточка ленты FeedPostCard; любое касание открывает пост. */
@Composable
fun PostCard(post: Post, meId: String?, onOpen: () -> Unit) = FeedPostCard(post, onPostClick = onOpen, meId = meId)
