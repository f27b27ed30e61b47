/*
 * Names the five drag modes: moving the whole crop, or one of its four corners.
 */
package ru.ralrarex.app.ui.components

internal enum class CropDrag { Move, TopLeft, TopRight, BottomLeft, BottomRight }
