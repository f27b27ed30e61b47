/*
 * A no-argument callback that pops the top navigation back stack entry.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

class MainNavPopBackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
