/*
 * Renders the app version card inside a lazy list item from six values held by the caller.
 * Progress, version info, the checking flag and the status are MutableState holders, so changes
 * made to them elsewhere recompose the card. While progress is non-null, a percentage and a bar
 * replace the buttons; otherwise the check button shows, plus an install button once version info
 * exists. Each button passes these same holders, with scope and context, to checkUpdates or
 * installUpdate.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.util.AppUpdater

// App version card: shows download progress, or buttons to check for and install an update.
internal class NavigationScreenItemContent(
    private val updateProgressState: MutableState<Int?>,
    private val updateInfoState: MutableState<AppUpdater.VersionInfo?>,
    private val updateCheckingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val updateStatusState: MutableState<String>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(FmbColors.panel)
                .border(0.5.dp, FmbColors.border)
                .padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text("ВЕРСИЯ ПРИЛОЖЕНИЯ", color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
            Text("fmb 2.8.1 (сборка 36)", color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
            // Copied into a local so the null check smart-casts; MutableState.value itself cannot
            // be smart-cast.
            val progress: Int? = updateProgressState.value
            if (progress != null) {
                Text(
                    "Скачивание обновления: $progress%",
                    color = FmbColors.accent,
                    style = MaterialTheme.typography.labelSmall
                )
                // Converts the percent to the 0..1 fraction the indicator takes, so 45 becomes
                // 0.45f.
                LinearProgressIndicator(
                    progress = progress.toFloat() / 100f,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp),
                    color = FmbColors.accent,
                    trackColor = FmbColors.panel2
                )
            } else {
                // Captured now so the install lambda holds a non-null VersionInfo from this
                // composition rather than re-reading the state at click time.
                val updateInfo: AppUpdater.VersionInfo? = updateInfoState.value
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // While the checking flag is true, the button gets enabled = false and the
                    // in-progress label; both flip back when the flag becomes false.
                    FmbButton(
                        text = if (updateCheckingState.value) "ПРОВЕРЯЮ…" else "ПРОВЕРИТЬ ОБНОВЛЕНИЯ",
                        onClick = {
                            checkUpdates(
                                scope,
                                updateCheckingState,
                                updateProgressState,
                                updateStatusState,
                                updateInfoState
                            )
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !updateCheckingState.value
                    )
                    // Both buttons use weight(1f), so they split the row evenly, and when install
                    // is absent the check button takes the whole width.
                    if (updateInfo != null) {
                        FmbButton(
                            text = "УСТАНОВИТЬ",
                            onClick = {
                                installUpdate(
                                    scope,
                                    updateProgressState,
                                    updateStatusState,
                                    context,
                                    updateInfo
                                )
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            // Shown below either branch whenever the status has non-blank text; it is coloured
            // accent when version info exists and muted otherwise.
            if (updateStatusState.value.isNotBlank()) {
                Text(
                    updateStatusState.value,
                    color = if (updateInfoState.value != null) FmbColors.accent else FmbColors.muted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
