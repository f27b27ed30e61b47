/*
 * Adapts mainNavGo into a plain (String) -> Unit callback that is bound to one navigation
 * controller.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

internal class NavigationSectionNavigator(
    private val navController: NavHostController
) : Function1<String, Unit> {
    override fun invoke(target: String) {
        mainNavGo(navController, target)
    }
}
