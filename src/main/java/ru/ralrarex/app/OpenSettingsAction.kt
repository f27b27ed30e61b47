/*
 * A no-argument callable that pushes the fixed "settings" route onto the back stack.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

internal class OpenSettingsAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("settings")
    }
}
