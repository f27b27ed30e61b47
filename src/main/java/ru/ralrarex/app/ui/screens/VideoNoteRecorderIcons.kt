/*
 * Holds two parameterless icon slots, both tinted with the theme text color.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

internal object VideoNoteRecorderIcons {
  /**
   * The content description gives screen readers a label for the close action.
   */
  val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Закрыть", tint = FmbColors.text)
  }

  /**
   * Uses the Material camera-switch icon.
   */
  val switchCameraIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Cameraswitch, "Сменить камеру", tint = FmbColors.text)
  }
}
