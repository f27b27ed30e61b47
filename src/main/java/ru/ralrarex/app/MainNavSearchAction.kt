/*
 * A callback that navigates to the "search" route through mainNavGo.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

class MainNavSearchAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        mainNavGo(navController, "search")
    }
}
