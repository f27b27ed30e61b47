package ru.ralrarex.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import ru.ralrarex.app.ui.theme.FmbColors

// Shared composable lambdas used by the components in Components.kt
internal object `ComposableSingletons$ComponentsKt` {
    // Empty actions slot
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {}

    // Back navigation icon
    internal var `lambda-2`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "\u041d\u0430\u0437\u0430\u0434",
            tint = FmbColors.Muted
        )
    }
}
