/*
 * Builds a click handler that clears the pending member-removal target to null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.CommunityMember

internal fun ClearRemoveTargetAction(removeTarget: MutableState<CommunityMember?>): () -> Unit = { removeTarget.value = null }
