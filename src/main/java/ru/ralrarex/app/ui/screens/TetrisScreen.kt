/*
 * Runs a ten-by-twenty falling-block game on one Compose screen. The board is an array of rows in
 * which 0 is an empty cell and any other value is a color index plus one, and the falling piece is
 * kept apart from it until it lands. A coroutine keyed on the running flag steps the piece down
 * every 480 ms. Each move first builds a moved copy and tests it with collides. A piece that
 * cannot drop is merged into the board by lockAndSpawn, which clears full rows, scores them and
 * spawns the next piece, and the Canvas redraws from board and piece state after every change.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.random.Random
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Each entry is a piece template as rows of 0/1 cells, and its index also picks the color at the
 * same index in TETRIS_COLORS, so the two lists must keep the same length and order.
 */
private val TETRIS_SHAPES = listOf(
    arrayOf(intArrayOf(1, 1, 1, 1)),
    arrayOf(intArrayOf(1, 1), intArrayOf(1, 1)),
    arrayOf(intArrayOf(0, 1, 0), intArrayOf(1, 1, 1)),
    arrayOf(intArrayOf(1, 0, 0), intArrayOf(1, 1, 1)),
    arrayOf(intArrayOf(0, 0, 1), intArrayOf(1, 1, 1)),
    arrayOf(intArrayOf(0, 1, 1), intArrayOf(1, 1, 0)),
    arrayOf(intArrayOf(1, 1, 0), intArrayOf(0, 1, 1)),
)

/**
 * These colors must stay distinct, because lockAndSpawn recovers a piece's index with indexOf on
 * its color, and a repeated color would resolve to its first match.
 */
private val TETRIS_COLORS = listOf(
    Color(0xFF4FC3F7), Color(0xFFFFD54F), Color(0xFFBA68C8),
    Color(0xFF64B5F6), Color(0xFFFF8A65), Color(0xFF81C784), Color(0xFFE57373),
)

private fun spawnPiece(): TetrisPiece {
    val idx = Random.nextInt(TETRIS_SHAPES.size)
    // Each piece gets its own copies of the template rows, so nothing done to a piece's arrays
    // reaches TETRIS_SHAPES.
    val shape = TETRIS_SHAPES[idx].map { it.copyOf() }.toTypedArray()
    // The piece spawns at column 3, row 0, so the four-wide bar covers columns 3 to 6 of the ten.
    return TetrisPiece(shape, 3, 0, TETRIS_COLORS[idx])
}

/** Returns the board without its full rows, with empty rows added on top, and how many went. */
internal fun clearFullRows(merged: Array<IntArray>, rows: Int, cols: Int): Pair<Array<IntArray>, Int> {
    // Rows that still have a gap stay; full rows are removed and refilled with empty rows on top
    val cleared = merged.filter { row -> row.any { it == 0 } }
    // For example, with two full rows out of 20, 18 rows stay and the count is 2.
    val clearedCount = merged.size - cleared.size
    val newBoard = Array(rows) { IntArray(cols) { 0 } }
    // The kept rows are placed bottom-aligned in their old order, at indices rows - cleared.size
    // onward. In the two-row example they fill rows 2 to 19, leaving rows 0 and 1 empty.
    cleared.forEachIndexed { i, row -> newBoard[rows - cleared.size + i] = row }
    return newBoard to clearedCount
}

/** Points for clearing 1 to 4 rows with one piece. */
internal fun lineClearScore(clearedCount: Int): Int =
    when (clearedCount) { 1 -> 100; 2 -> 300; 3 -> 500; else -> 800 }

@Composable
fun TetrisScreen(onBack: () -> Unit) {
    val cols = 10; val rows = 20
    // The board is always replaced with a new array rather than edited in place, because state
    // only notices reassignment, and editing an inner IntArray would not trigger a redraw.
    var board by remember { mutableStateOf(Array(rows) { IntArray(cols) { 0 } }) }
    var piece by remember { mutableStateOf(spawnPiece()) }
    var score by remember { mutableStateOf(0) }
    var lines by remember { mutableStateOf(0) }
    var running by remember { mutableStateOf(true) }
    var gameOver by remember { mutableStateOf(false) }

    // The check reads the current board on each call. The x and y parameters let a caller test a
    // position without building a new piece.
    fun collides(p: TetrisPiece, x: Int = p.x, y: Int = p.y): Boolean {
        for (r in p.shape.indices) for (c in p.shape[r].indices) {
            if (p.shape[r][c] == 0) continue
            val bx = x + c; val by = y + r
            // A cell past the side walls or the floor collides. Cells above row 0 (by < 0) are
            // allowed, so a piece may hang partly above the board.
            if (bx < 0 || bx >= cols || by >= rows) return true
            if (by >= 0 && board[by][bx] != 0) return true
        }
        return false
    }

    fun lockAndSpawn() {
        // The merge works on a copy so that board is replaced in one assignment, after the rows
        // are cleared.
        val merged = board.map { it.copyOf() }.toTypedArray()
        piece.shape.forEachIndexed { r, row ->
            row.forEachIndexed { c, v ->
                if (v == 0) return@forEachIndexed
                val by = piece.y + r; val bx = piece.x + c
                if (by in 0 until rows && bx in 0 until cols) {
                    // The stored value is the color index plus one, so 0 keeps meaning empty.
                    // Cells above the board are dropped by the range check.
                    merged[by][bx] = TETRIS_COLORS.indexOf(piece.color) + 1
                }
            }
        }
        val (newBoard, clearedCount) = clearFullRows(merged, rows, cols)
        board = newBoard
        if (clearedCount > 0) {
            lines += clearedCount
            score += lineClearScore(clearedCount)
        }
        piece = spawnPiece()
        // If the new piece already overlaps at its spawn point, the game ends. Setting running to
        // false also cancels the drop loop.
        if (collides(piece)) { running = false; gameOver = true }
    }

    fun stepDown() {
        if (!running) return
        val np = piece.copy(y = piece.y + 1)
        // A piece that cannot move one row lower is locked where it is, not moved.
        if (collides(np)) lockAndSpawn() else piece = np
    }

    // The effect restarts whenever running changes. Pausing or ending the game cancels the loop,
    // even during its delay, and resuming starts a fresh loop.
    LaunchedEffect(running) {
        while (running) {
            delay(480)
            stepDown()
        }
    }

    fun move(dx: Int) {
        if (!running) return
        val np = piece.copy(x = piece.x + dx)
        if (!collides(np)) piece = np
    }
    fun rotate() {
        if (!running) return
        // newShape takes the old column count as its row count. For the T template
        // [[0,1,0],[1,1,1]] it gives [[1,0],[1,1],[1,0]]. The turn keeps x and y, and it is
        // dropped, not shifted, if it would collide.
        val shape = piece.shape
        // Rotate the shape 90° clockwise
        val newShape = Array(shape[0].size) { c -> IntArray(shape.size) { r -> shape[shape.size - 1 - r][c] } }
        val np = piece.copy(shape = newShape)
        if (!collides(np)) piece = np
    }

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            FmbPageHeader(title = "ТЕТРИС",
                subtitle = "Классика: стрелки — движение, вверх — поворот, пробел — пауза.")
            Column(
                Modifier.fillMaxSize().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("ОЧКИ: $score", style = MaterialTheme.typography.labelMedium, color = FmbColors.accent)
                    Text("ЛИНИИ: $lines", style = MaterialTheme.typography.labelMedium, color = FmbColors.muted)
                }
                Box(
                    Modifier
                        .width(280.dp)
                        .aspectRatio(cols / rows.toFloat())
                        .background(FmbColors.panel2)
                        .border(1.dp, FmbColors.borderStrong)
                ) {
                    Canvas(Modifier.fillMaxSize()) {
                        // Each cell is drawn inset by 1 px on every side, which leaves a 2 px gap
                        // between neighbours.
                        val cw = size.width / cols; val ch = size.height / rows
                        for (r in 0 until rows) for (c in 0 until cols) {
                            val v = board[r][c]
                            // A stored value v maps back to color index v - 1. coerceIn keeps any
                            // out-of-range value within the list.
                            val color = if (v == 0) FmbColors.border.copy(alpha = 0.45f) else TETRIS_COLORS[(v - 1).coerceIn(0, TETRIS_COLORS.lastIndex)]
                            drawRect(color, Offset(c * cw + 1, r * ch + 1), androidx.compose.ui.geometry.Size(cw - 2, ch - 2))
                        }
                        piece.let { p ->
                            p.shape.forEachIndexed { r, row ->
                                row.forEachIndexed { c, v ->
                                    if (v == 0) return@forEachIndexed
                                    val bx = p.x + c; val by = p.y + r
                                    // Parts of the piece still above row 0 are not drawn.
                                    if (by in 0 until rows && bx in 0 until cols) {
                                        drawRect(p.color, Offset(bx * cw + 1, by * ch + 1), androidx.compose.ui.geometry.Size(cw - 2, ch - 2))
                                    }
                                }
                            }
                        }
                    }
                    if (gameOver) {
                        Box(Modifier.fillMaxSize().background(Color(0xAA050507)), contentAlignment = Alignment.Center) {
                            Text("ИГРА ОКОНЧЕНА", style = MaterialTheme.typography.headlineSmall, color = FmbColors.red)
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FmbButton("←", { move(-1) }, small = true)
                    FmbButton("↻", { rotate() }, small = true)
                    FmbButton("→", { move(1) }, small = true)
                    // A manual drop goes through stepDown, so it can lock the piece and spawn the
                    // next one just like the timer.
                    FmbButton("↓", { stepDown() }, small = true)
                }
                FmbButton(
                    when { gameOver -> "Начать заново"; running -> "Пауза"; else -> "Продолжить" },
                    {
                        // Restarting sets running from false to true, which relaunches the drop
                        // loop through the LaunchedEffect key.
                        if (gameOver) {
                            board = Array(rows) { IntArray(cols) { 0 } }
                            piece = spawnPiece()
                            score = 0; lines = 0
                            gameOver = false; running = true
                        } else {
                            // Pausing only flips running. The move and rotate functions and
                            // stepDown all return early while it is false.
                            running = !running
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
