/*
 * Opens a post from the feed by percent-encoding its id into the post route.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class FeedPostNavigator(private val navController: NavHostController) :
    (String) -> Unit {
    override fun invoke(postId: String) { navController.navigate("post/" + Uri.encode(postId)) }
}
