/*
 * Opens the system photo picker limited to images; the chosen URIs arrive through the launcher's
 * result callback, not from this call.
 */
package ru.ralrarex.app.ui.components

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

private class StickerPackEditorPickPhotos(private val photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>) : () -> Unit {
    override fun invoke() {
        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
