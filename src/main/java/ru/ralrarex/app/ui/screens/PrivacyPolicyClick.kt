/*
 * Wraps a UriHandler as a no-argument function that opens the privacy page.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.platform.UriHandler

internal class PrivacyPolicyClick(private val uri: UriHandler) : () -> Unit {
    override fun invoke() {
        uri.openUri("https://app.example/privacy.html")
    }
}
