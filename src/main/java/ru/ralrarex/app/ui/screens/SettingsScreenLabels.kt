/*
 * Holds one reusable cancel label drawn in the muted theme color.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

internal object SettingsScreenLabels {
  /**
   * The RowScope receiver limits it to row-scoped slots.
   */
  val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена", color = FmbColors.muted)
  }
}
