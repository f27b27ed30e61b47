/*
 * Click handler that writes tab t into the shared selectedTab state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class TabSelectAction(private val t: CommunityTab, private val selectedTab: MutableState<CommunityTab>) : () -> Unit {
  override fun invoke() { selectedTab.value = t }
}
