/*
 * Builds the consent card's body as a stack of texts and one full-width button, placed inside a
 * column that the caller supplies. The two accent-colored texts near the end open documents
 * through the injected UriHandler when tapped. The button hands control back through onAccept. The
 * class keeps only its two constructor values and remembers no state between recompositions.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.theme.FmbColors

// Card content of the consent screen: the site rules, links to the legal documents and the accept button.
private class ConsentColumnContent(private val onAccept: () -> Unit, private val uri: UriHandler) {
    /**
     * Content is a member extension, so a caller needs a ConsentColumnContent instance in scope
     * and a ColumnScope receiver, for example with(content) { Content() } inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
            // Every child of this inner Column is spaced 11 dp from the next, so the gaps below
            // are added on top of that spacing.
            Column(verticalArrangement = Arrangement.spacedBy(11.dp)) {
                Text(
                    text = "// перед началом",
                    color = FmbColors.accent,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    text = "Примите правила сайта",
                    color = FmbColors.text,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Text(
                    text = "Чтобы пользоваться fmb, подтвердите, что вы ознакомились и согласны с пользовательским соглашением и политикой конфиденциальности.",
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = "• Запрещённый контент удаляется модерацией.\n• Данные хранятся на сервере и защищаются по правилам сайта.\n• Продолжая, вы подтверждаете, что вам исполнилось 13 лет.",
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // This link builds its click lambda inline, while the next link passes a
                // PrivacyPolicyClick object; both end in uri.openUri.
                Text(
                    text = "Пользовательское соглашение",
                    modifier = Modifier.clickable { uri.openUri("https://app.example/agreement.html") },
                    color = FmbColors.accent,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    text = "Политика конфиденциальности",
                    modifier = Modifier.clickable(onClick = PrivacyPolicyClick(uri)),
                    color = FmbColors.accent,
                    style = MaterialTheme.typography.labelMedium,
                )
                // With 11 dp of spacing on each side, the gap between the last link and the button
                // comes to 11 + 3 + 11 = 25 dp.
                Spacer(Modifier.height(3.dp))
                // onAccept runs on every tap; nothing here blocks repeated taps.
                FmbButton(
                    text = "Принять и продолжить",
                    onClick = onAccept,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
}
