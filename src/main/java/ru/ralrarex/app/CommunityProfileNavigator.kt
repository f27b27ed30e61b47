/*
 * Navigates from a community page to a user's profile route, with the user id percent-encoded into
 * one path segment.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class CommunityProfileNavigator(private val navController: NavHostController) :
    (String) -> Unit {
    override fun invoke(userId: String) { navController.navigate("profile/" + Uri.encode(userId)) }
}
