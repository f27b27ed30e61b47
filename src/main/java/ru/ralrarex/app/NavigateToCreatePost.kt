/*
 * Navigates to the createPost route with no auth check of its own.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController

internal class NavigateToCreatePost(private val navController: NavHostController) : () -> Unit {
    override fun invoke() { navController.navigate("createPost") }
}
