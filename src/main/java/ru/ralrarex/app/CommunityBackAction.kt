/*
 * Back action for the community screen that pops the top back-stack entry.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

internal class CommunityBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() { navController.popBackStack() }
}
