/*
 * Shows two legal-document links and then a small dimmed version label. Both links share one
 * callback and differ only in the key string they pass.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.ui.theme.FmbColors

@Composable
internal fun SettingsLegalLinksContent(
    onOpenLegal: (String) -> Unit,
) {
    // This screen only ever sends the keys "terms" and "privacy".
    SettingsLink(label = "Пользовательское соглашение", onClick = { onOpenLegal("terms") })
    SettingsLink(label = "Политика конфиденциальности", onClick = { onOpenLegal("privacy") })
    Spacer(Modifier.height(6.dp))
    // The version text is a fixed literal, not read from build data.
    Text("fmb для Android · 2.8.1", color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
}
