/*
 * Turns a user id into navigation to that user's profile route.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class NavigationProfileNavigator(
    private val navController: NavHostController
) : Function1<String, Unit> {
    override fun invoke(uid: String) {
        // Uri.encode escapes slashes, so uid "a/b" becomes "profile/a%2Fb" and stays one path
        // segment.
        navController.navigate("profile/" + Uri.encode(uid))
    }
}
