package ru.ralrarex.app.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.ColumnScope

/** Opens the system's notification settings of this app. */
internal class OpenSystemNotificationsAction(
    private val column: ColumnScope,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // No settings screen for this action on the device: nothing opens.
        runCatching { context.startActivity(intent) }
    }
}
