package ru.ralrarex.app

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * Goes to a section the way the bottom bar does: the stack is cut back to the start destination
 * with its state saved, and a section already on top is not pushed again.
 */
internal fun mainNavGo(navController: NavHostController, target: String) {
    navController.navigate(target) {
        popUpTo(navController.graph.findStartDestination().id, SaveStateOnPopUp)
        launchSingleTop = true
        restoreState = true
    }
}
