/*
 * Wraps POST bodies of positive known length in ProgressRequestBody, whose callback forwards sent
 * and total bytes to UploadProgress.update, with start and finish bracketing the call.
 */
package ru.ralrarex.app.data

import okhttp3.Interceptor
import okhttp3.Response

internal class UploadProgressInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // Unknown length (-1), empty bodies and non-POST requests skip progress tracking entirely.
        if (request.method != "POST" || body == null || body.contentLength() <= 0L) return chain.proceed(request)

        UploadProgress.start()
        return try {
            val wrapped = request.newBuilder()
                .method(
                    request.method,
                    ProgressRequestBody(body) { sent, total -> UploadProgress.update(sent, total) },
                )
                .build()
            chain.proceed(wrapped)
        } finally {
            UploadProgress.finish()
        }
    }
}
