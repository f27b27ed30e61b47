/*
 * Click handler that opens the system visual media picker limited to images. The picked Uris
 * arrive as a list in the launcher's result callback.
 */
package ru.ralrarex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class PhotoPickerClick(private val photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>) : Function0<Unit> {
    override fun invoke() {
                            photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        }
}
