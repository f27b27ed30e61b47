package ru.ralrarex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

// Shared composable lambdas used by the server settings dialog
internal object `ComposableSingletons$ServerSettingsDialogKt` {
    /**
     * Row-scoped label in the muted colour. It is one shared instance held in a var, so
     * reassigning it changes it for every reader of this property.
     */
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("\u041d\u0430\u0439\u0442\u0438 \u0432 \u0441\u0435\u0442\u0438", color = FmbColors.Muted)
    }

    /**
     * Same muted styling as lambda-1; only the text differs.
     */
    internal var `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", color = FmbColors.Muted)
    }

    // Dialog title
    internal var `lambda-3`: @Composable () -> Unit = {
        Text(
            "\u0421\u0415\u0420\u0412\u0415\u0420",
            color = FmbColors.Text,
            fontWeight = FontWeight.Bold,
            fontFamily = spaceMonoFamily,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
