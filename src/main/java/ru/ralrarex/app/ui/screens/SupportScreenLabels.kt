package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

internal object SupportScreenLabels {
  val messagePlaceholder: @Composable () -> Unit = {
    Text("Сообщение…", color = FmbColors.muted)
  }

  /**
   * The RowScope receiver restricts these to slots that supply one; messagePlaceholder and newTicketTitle need none.
   */
  val createLabel: @Composable RowScope.() -> Unit = {
    Text("Создать", color = FmbColors.accent)
  }

  val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
  }

  val newTicketTitle: @Composable () -> Unit = {
    Text("Новое обращение", color = FmbColors.text)
  }
}
