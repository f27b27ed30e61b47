/*
 * Sets the privacy state to the literal value "private".
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private fun PrivacyPrivateClick(privacyState: MutableState<String>) {
    privacyState.value = "private"
}
