package ru.ralrarex.app.ui.screens

/**
 * Ordinals follow declaration order, so reordering changes any index-based use.
 */
private enum class CommunityTab { POSTS, MEMBERS, SETTINGS }
