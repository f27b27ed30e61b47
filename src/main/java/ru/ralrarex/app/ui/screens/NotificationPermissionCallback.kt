/*
 * Permission-result callback that does nothing, whether granted or not.
 */
package ru.ralrarex.app.ui.screens

internal object NotificationPermissionCallback : kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
  override fun invoke(granted: Boolean) {}
}
