/*
 * A callable that navigates to "post/<id>", URI-encoding the post id so it fits one route segment.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class OpenPostAction(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(postId: String) {
        navController.navigate("post/${Uri.encode(postId)}")
    }
}
