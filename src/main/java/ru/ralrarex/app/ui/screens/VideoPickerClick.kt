/*
 * Click handler that launches the content picker with a video MIME filter and returns a list of
 * Uris.
 */
package ru.ralrarex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class VideoPickerClick(private val videoPicker: ManagedActivityResultLauncher<String, List<Uri>>) : Function0<Unit> {
    override fun invoke() { videoPicker.launch("video/*") }
}
