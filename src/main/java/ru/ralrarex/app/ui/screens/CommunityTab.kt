/*
 * Enumerates three tab values: posts, members and settings, in that order.
 */
package ru.ralrarex.app.ui.screens

internal enum class CommunityTab { POSTS, MEMBERS, SETTINGS }
