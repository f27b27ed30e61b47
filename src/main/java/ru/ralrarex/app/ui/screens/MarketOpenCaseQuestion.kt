/*
 * Draws the "Open case?" question in the main text colour, with no scope receiver.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun MarketOpenCaseQuestion() {
    Text("Открыть кейс?", color = FmbColors.text)
}
