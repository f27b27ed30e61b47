/*
 * Supplies one prebuilt PreviewView as a view factory, ignoring the Context it is given.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.camera.view.PreviewView

internal class PreviewViewFactory(
    private val previewView: PreviewView,
) : (Context) -> PreviewView {
    override fun invoke(context: Context): PreviewView = previewView
}
