/*
 * Opens the profile route for a chat peer, percent-encoding the id so slashes and spaces stay in
 * one path segment.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class ChatProfileNavigator(private val navController: NavHostController) :
    (String) -> Unit {
    override fun invoke(peerId: String) { navController.navigate("profile/" + Uri.encode(peerId)) }
}
