/*
 * Opens the support page through the UriHandler and wraps the call in runCatching, so any
 * exception from openUri is ignored.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.platform.UriHandler

internal class AuthScreenSupportAction(
    private val thisColumn: ColumnScope,
    private val uri: UriHandler
) : () -> Unit {
    override fun invoke() {
        runCatching { uri.openUri("https://app.example/support.html") }
    }
}
