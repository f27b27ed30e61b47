/*
 * Shows four settings links in a fixed order, and each tap calls its matching callback.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.Composable

@Composable
internal fun SettingsFileLinksContent(
    onOpenFiles: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenMinecraft: () -> Unit,
    onOpenFmbpoti: () -> Unit,
) {
    // Each wrapping lambda calls its callback with no arguments, once per click.
    SettingsLink(label = "Файлы", onClick = { onOpenFiles() })
    SettingsLink(label = "Поддержка", onClick = { onOpenSupport() })
    SettingsLink(label = "Minecraft", onClick = { onOpenMinecraft() })
    SettingsLink(label = "FMBpoti", onClick = { onOpenFmbpoti() })
}
