/*
 * Applies the viewer's current zoom and pan to a Compose graphics layer, as a lambda object passed
 * wherever a GraphicsLayerScope block is expected; both states are read on every invocation.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ImageViewerGraphicsLayer(
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // One scale value drives both axes, so zooming keeps the aspect ratio.
        graphicsLayer.scaleX = scaleState.value
        graphicsLayer.scaleY = scaleState.value
        graphicsLayer.translationX = offsetState.value.x
        graphicsLayer.translationY = offsetState.value.y
    }
}
