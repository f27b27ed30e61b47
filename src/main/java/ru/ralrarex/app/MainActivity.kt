/*
 * Hosts the whole UI in one activity: onCreate sets Compose content of FmbTheme around AppRoot,
 * whose default view model is scoped to this activity.
 */
package ru.ralrarex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ru.ralrarex.app.ui.theme.FmbTheme

/** Единственная активность: тема fmb и корневой экран приложения. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            FmbTheme {
                AppRoot()
            }
        }
    }
}
