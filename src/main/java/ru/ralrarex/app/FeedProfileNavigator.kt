/*
 * Opens a user's profile from the feed, with the id percent-encoded into the profile route.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class FeedProfileNavigator(private val navController: NavHostController) :
    (String) -> Unit {
    override fun invoke(userId: String) { navController.navigate("profile/" + Uri.encode(userId)) }
}
