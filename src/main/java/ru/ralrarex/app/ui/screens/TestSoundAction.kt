package ru.ralrarex.app.ui.screens

import android.content.Context

/** Plays the default notification sound once (testSound in SettingsScreen). */
internal class TestSoundAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        testSound(context)
    }
}
