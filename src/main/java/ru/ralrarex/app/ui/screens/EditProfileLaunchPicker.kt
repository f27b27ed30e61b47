package ru.ralrarex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class EditProfileLaunchPicker(
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // Only image types are offered; the chosen file is still checked afterwards.
        picker.launch("image/*")
    }
}
