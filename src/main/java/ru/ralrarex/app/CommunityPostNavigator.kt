/*
 * Navigates from a community page to a post route, encoding the id so "a/b" becomes "a%2Fb".
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class CommunityPostNavigator(private val navController: NavHostController) :
    (String) -> Unit {
    override fun invoke(postId: String) { navController.navigate("post/" + Uri.encode(postId)) }
}
