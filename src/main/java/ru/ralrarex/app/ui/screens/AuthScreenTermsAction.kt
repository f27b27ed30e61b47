/*
 * Opens the terms page through the UriHandler; exceptions from openUri are not caught here.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.platform.UriHandler

internal class AuthScreenTermsAction(private val uri: UriHandler) :
    () -> Unit {
    override fun invoke() {
        uri.openUri("https://app.example/terms.html")
    }
}
