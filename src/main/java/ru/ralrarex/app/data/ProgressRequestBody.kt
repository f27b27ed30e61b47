/*
 * Wraps an OkHttp request body so every chunk written toward the network is counted and reported
 * to onProgress as cumulative bytes against the delegate's declared length, which is -1 when
 * unknown.
 */
package ru.ralrarex.app.data

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** Обёртка над телом запроса, сообщающая, сколько байт уже отправлено. */
internal class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (sent: Long, total: Long) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()
    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var sent = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                sent += byteCount
                onProgress(sent, total)
            }
        }.buffer()
        delegate.writeTo(counting)
        // The buffered wrapper holds recent bytes; flushing pushes them through write so the final
        // report reaches the total.
        counting.flush()
    }
}
