/*
 * Draws the main screen's header: a top bar, a connection banner and an update strip, and draws
 * nothing at all when the route is "fmbpoti". The Compose state holders come from the caller and
 * are read inside invoke, so a change to any of them redraws the header. Clicks are handed to
 * small action objects built from the same holders, so their changes come back through the reads
 * here. The strip shows one mode at a time, in this order: download progress, then an error, then
 * an update offer.
 */
package ru.ralrarex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.data.ConnState
import ru.ralrarex.app.ui.components.FmbConnectionBanner
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.util.AppUpdater
import java.io.File

/** Разметка main: верхняя панель + connection-banner + update-strip. */
internal class MainNavContent(
    private val route: String,
    private val showBack: Boolean,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val connection: androidx.compose.runtime.State<ConnState>,
    private val vm: AppViewModel,
    private val updateInfo: androidx.compose.runtime.MutableState<AppUpdater.VersionInfo?>,
    private val updateProgress: androidx.compose.runtime.MutableState<Int?>,
    private val updateError: androidx.compose.runtime.MutableState<String>,
    private val updateDismissed: androidx.compose.runtime.MutableState<Boolean>,
    private val updateScope: CoroutineScope,
    private val updateContext: android.content.Context,
    private val updateFile: androidx.compose.runtime.MutableState<File?>,
) {
    /**
     * Only lays out the header. The actions receive the holders but are not run here.
     */
    @Composable
    operator fun invoke() {
        // Any route except "fmbpoti" gets the full column. For "fmbpoti" the composable emits
        // nothing, not even the connection banner.
        if (route != "fmbpoti") Column {
                // Back, search and menu are wrapped in new action objects on each composition,
                // each holding the controller, scope or drawer state it needs. The title comes
                // from titleForRoute for the current route.
                AppTopBar(
                    showBack = showBack,
                    title = titleForRoute(route),
                    onBack = MainNavPopBackAction(navController),
                    onSearch = MainNavSearchAction(navController),
                    onMenu = MainNavToggleDrawer(scope, drawerState),
                )
                // Reading the value during composition makes the banner follow each connection
                // change.
                val conn = connection.value
                // Retry gets an action holding the scope and the view model.
                FmbConnectionBanner(state = conn, onRetry = MainNavRefreshAction(scope, vm))
                // The three update values are read once into locals so the visibility test and the
                // when below see the same snapshot.
                val upd = updateInfo.value
                val progress = updateProgress.value
                val err = updateError.value
                // The strip appears only while an offer that is not dismissed, a download or a
                // non-blank error exists.
                if ((upd != null && !updateDismissed.value) || progress != null || err.isNotBlank()) Row(
                    Modifier
                        .fillMaxWidth()
                        .background(FmbColors.accentSoft)
                        .border(0.5.dp, FmbColors.borderHover)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Branch order sets priority: with progress = 40 and a non-blank error, only
                    // the 40% bar shows. The error appears once progress is null again.
                    when {
                        // The weighted column takes the row's free width, because the progress
                        // mode has no buttons.
                        progress != null -> Column(Modifier.weight(1f)) {
                            Text(
                                "Скачивание обновления: ${progress}%",
                                color = FmbColors.text,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // The percentage is turned into a 0..1 fraction, for example 40
                            // becomes 0.4f.
                            LinearProgressIndicator(
                                progress = progress / 100f,
                                modifier = Modifier.fillMaxWidth()
                                    .height(3.dp),
                                color = FmbColors.accent,
                                trackColor = FmbColors.panel2,
                            )
                        }

                        // This branch is reached only when progress is null.
                        err.isNotBlank() -> {
                            // The error takes the free width so the close mark stays at the row's
                            // end.
                            Text(
                                err,
                                color = FmbColors.red,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.weight(1f),
                            )
                            // The close mark's handler receives only the error holder.
                            Text(
                                "×",
                                modifier = Modifier
                                    .clickable(onClick = MainNavClearErrorAction(updateError))
                                    .padding(horizontal = 6.dp),
                                color = FmbColors.muted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }

                        else -> if (upd != null && !updateDismissed.value) {
                            // This branch runs only with progress null and the error blank, so the
                            // outer visibility test already makes this check true. Repeating it
                            // lets upd be treated as non-null for versionName.
                            Text(
                                "Доступно обновление ${upd.versionName}",
                                color = FmbColors.text,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.weight(1f),
                            )
                            // The update button's handler gets the info, progress, error and file
                            // holders plus the scope and context, so it can write the states that
                            // switch this strip's mode.
                            Text(
                                "ОБНОВИТЬ",
                                modifier = Modifier
                                    .clickable(
                                        onClick = MainNavStartUpdateAction(
                                            updateScope,
                                            updateInfo,
                                            updateProgress,
                                            updateError,
                                            updateContext,
                                            updateFile,
                                        )
                                    )
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                color = FmbColors.accent,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // Its handler receives only the dismissed flag. Once that flag is
                            // true, the offer no longer shows, but progress or an error can still
                            // show the strip.
                            Text(
                                "×",
                                modifier = Modifier
                                    .clickable(onClick = MainNavDismissUpdateAction(updateDismissed))
                                    .padding(horizontal = 6.dp),
                                color = FmbColors.muted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
    }
}
