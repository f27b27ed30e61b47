/*
 * Click handler that navigates the controller to the "createPost" route.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

private class MainNavCreatePostAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("createPost")
    }
}
