/*
 * Settings-tab list item that shows content by role: non-admins get an empty-state message, and
 * admins get CommunitySettings.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.ui.components.FmbEmpty

internal class CommunitySettingsItem(private val isAdmin: Boolean, private val vm: AppViewModel, private val community: Community, private val onBack: () -> Unit) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // isAdmin is fixed at construction, so a role change shows here only once a new item is built.
    if (!isAdmin) {
      FmbEmpty("Настройки доступны только администратору.")
    } else {
      CommunitySettings(vm, community, onBack)
    }
  }
}
