/*
 * Hands the result of a Transformer export back to a suspended coroutine: each callback passes the
 * shared resumed flag, the continuation and a success value to ConcatMp4Done.finish.
 */
package ru.ralrarex.app.ui.screens

import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class ConcatMp4Listener(
    private val output: File,
    private val resumed: Ref.BooleanRef,
    private val cont: CancellableContinuation<Boolean>
) : Transformer.Listener {
    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        // Completion alone is not success: the result is true only if the output file exists and
        // is longer than zero bytes.
        ConcatMp4Done.finish(resumed, cont, output.exists() && output.length() > 0L)
    }

    override fun onError(
        composition: Composition,
        exportResult: ExportResult,
        exportException: ExportException
    ) {
        // Any export error reports false.
        ConcatMp4Done.finish(resumed, cont, false)
    }
}
