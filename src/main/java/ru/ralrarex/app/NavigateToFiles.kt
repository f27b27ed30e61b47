/*
 * Action that navigates to the files route on the shared controller.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

internal class NavigateToFiles(private val navController: NavHostController) : () -> Unit {
    override fun invoke() { navController.navigate("files") }
}
