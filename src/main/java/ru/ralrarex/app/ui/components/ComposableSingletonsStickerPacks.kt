package ru.ralrarex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ru.ralrarex.app.ui.theme.FmbColors

// Shared composable lambdas used by the sticker pack screens
internal object `ComposableSingletons$StickerPacksKt` {
    /**
     * Uses the Text colour, unlike the muted labels below, so it reads stronger than them.
     */
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("\u0423\u041f\u0420\u0410\u0412\u041b\u0415\u041d\u0418\u0415", color = FmbColors.Text)
    }

    /**
     * Muted like lambda-3; only the text differs.
     */
    internal var `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("\u0417\u0410\u041a\u0420\u042b\u0422\u042c", color = FmbColors.Muted)
    }

    /**
     * Muted like lambda-2; only the text differs.
     */
    internal var `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("\u041e\u0422\u041c\u0415\u041d\u0410", color = FmbColors.Muted)
    }

    // Text field label for the pack name
    internal var `lambda-4`: @Composable () -> Unit = {
        Text("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043f\u0430\u043a\u0430", color = FmbColors.Dim)
    }
}
