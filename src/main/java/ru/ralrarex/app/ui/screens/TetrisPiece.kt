/*
 * Pairs a shape grid and colour with an x, y position that changes in place.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.ui.graphics.Color

internal data class TetrisPiece(
    val shape: Array<IntArray>, var x: Int, var y: Int, val color: Color
)
