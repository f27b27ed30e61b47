/*
 * A callable that navigates to "profile/<id>", URI-encoding the profile id so it fits one route
 * segment.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class OpenProfileAction(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(profileId: String) {
        navController.navigate("profile/${Uri.encode(profileId)}")
    }
}
