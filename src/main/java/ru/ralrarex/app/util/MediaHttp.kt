/*
 * Holds one shared OkHttp client for media downloads, built on first use, with 10-second connect
 * and 60-second read timeouts, following redirects.
 */
package ru.ralrarex.app.util

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object MediaHttp {
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .followRedirects(true)
            .build()
    }
}
