package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

internal object ComposableSingletonsSupportScreen {
  val lambda1: @Composable () -> Unit = {
    Text("Сообщение…", color = FmbColors.muted)
  }

  /**
   * The RowScope receiver restricts these to slots that supply one; lambda1 and lambda4 need none.
   */
  val lambda2: @Composable RowScope.() -> Unit = {
    Text("Создать", color = FmbColors.accent)
  }

  val lambda3: @Composable RowScope.() -> Unit = {
    Text("Отмена")
  }

  val lambda4: @Composable () -> Unit = {
    Text("Новое обращение", color = FmbColors.text)
  }
}
