/*
 * Keeps track of which server base address the app talks to, choosing among a public address, a
 * saved local address and built-in local candidates according to a persisted mode. The active
 * address, mode and local address live in state flows seeded from shared preferences. Each setter
 * writes its change back and mirrors it into ServerUrl along with a refreshed set of known hosts.
 * Reachability is judged by probeBlocking, which resolve, testAddress, checkUrl and discover all
 * call on the IO dispatcher; resolve walks the candidates in order and activates the first one
 * that answers.
 */
package ru.ralrarex.app.data

import android.content.Context
import android.os.Build

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class ServerManager(
    context: Context,
    defaultPublicUrl: String,
) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Falls back to DEFAULT_PUBLIC when the given default cannot be normalized, so publicUrl is
     * never null.
     */
    val publicUrl = normalizeAddress(defaultPublicUrl) ?: DEFAULT_PUBLIC

    /**
     * A stored active address that no longer parses is treated as absent, so startup falls back to
     * publicUrl.
     */
    private val _activeUrl = MutableStateFlow(
        normalizeAddress(prefs.getString(KEY_ACTIVE, null)) ?: publicUrl,
    )
    val activeUrl: StateFlow<String> = _activeUrl.asStateFlow()

    private val _mode = MutableStateFlow(
        ServerMode.from(prefs.getString(KEY_MODE, null)),
    )
    val mode: StateFlow<ServerMode> = _mode.asStateFlow()

    /**
     * An empty string, not null, means no local address is saved; candidates and refreshKnownHosts
     * rely on that.
     */
    private val _localUrl = MutableStateFlow(
        normalizeAddress(prefs.getString(KEY_LOCAL, null)).orEmpty(),
    )
    val localUrl: StateFlow<String> = _localUrl.asStateFlow()

    /**
     * Set to true only by resolve and reset in its finally block, so a probe run that throws does
     * not leave it stuck at true.
     */
    private val _checking = MutableStateFlow(false)
    val checking: StateFlow<Boolean> = _checking.asStateFlow()

    private val userAgent = "FmbNative/2.1 (Android ${Build.VERSION.RELEASE})"
    /**
     * Short timeouts bound each probe to at most five seconds with no retries, which keeps sweeps
     * over many dead addresses fast.
     */
    private val probeClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(4, TimeUnit.SECONDS)
        .callTimeout(5, TimeUnit.SECONDS)
        .followRedirects(true)
        .retryOnConnectionFailure(false)
        .build()

    /**
     * Publishes the restored state to ServerUrl at construction, so readers see the persisted
     * choice before any resolve runs.
     */
    init {
        ServerUrl.publicBase = publicUrl
        ServerUrl.current = _activeUrl.value
        refreshKnownHosts()
    }

    fun candidates(): List<String> {
        val local = _localUrl.value.takeIf { it.isNotBlank() }
        return when (_mode.value) {
            ServerMode.PUBLIC -> listOf(publicUrl)
            ServerMode.LOCAL -> listOf(local ?: DEFAULT_LOCAL_CANDIDATES.first())
            ServerMode.AUTO -> (listOfNotNull(local) + DEFAULT_LOCAL_CANDIDATES + listOf(publicUrl))
                .distinct()
        }
    }

    /**
     * Puts the current active address first, then the mode's candidates, dropping duplicates.
     */
    fun requestCandidates(): List<String> =
        (listOf(_activeUrl.value) + candidates()).distinct()

    /**
     * Invalid input is ignored. ServerUrl.current is set even when the value is unchanged, but
     * preferences are written only on a real change. Hosts are refreshed every time because the
     * active host is part of the set.
     */
    fun setActive(url: String) {
        val normalized = normalizeAddress(url) ?: return
        ServerUrl.current = normalized
        if (_activeUrl.value != normalized) {
            _activeUrl.value = normalized
            prefs.edit().putString(KEY_ACTIVE, normalized).apply()
        }
        refreshKnownHosts()
    }

    /**
     * Does not reprobe; the new mode takes effect on the next candidates or resolve call.
     */
    fun setMode(mode: ServerMode) {
        _mode.value = mode
        prefs.edit().putString(KEY_MODE, mode.name).apply()
    }

    /**
     * Blank or unparseable input clears the address from both the flow and preferences, which is
     * how clearLocal works.
     */
    fun saveLocal(raw: String) {
        val normalized = normalizeAddress(raw)
        _localUrl.value = normalized.orEmpty()
        prefs.edit().apply {
            if (normalized == null) remove(KEY_LOCAL) else putString(KEY_LOCAL, normalized)
            apply()
        }
        refreshKnownHosts()
    }

    fun clearLocal() = saveLocal("")

    fun rewriteUrl(url: HttpUrl, base: String): HttpUrl {
        val target = normalizeAddress(base)?.toHttpUrlOrNull() ?: return url
        val basePath = target.encodedPath.trimEnd('/')
        val newPath = if (basePath.isEmpty()) url.encodedPath else basePath + url.encodedPath
        return url.newBuilder()
            .scheme(target.scheme)
            .host(target.host)
            .port(target.port)
            .encodedPath(newPath)
            .build()
    }

    suspend fun testAddress(raw: String): Boolean = withContext(Dispatchers.IO) {
        val normalized = normalizeAddress(raw) ?: return@withContext false
        probeBlocking(normalized)
    }

    // Probes the address with the mode's scheme (http for LOCAL, https otherwise); returns the
    // normalized address when it answers as a server, else null.
    suspend fun checkUrl(raw: String, mode: ServerMode): String? = withContext(Dispatchers.IO) {
        val host = raw.trim().removePrefix("https://").removePrefix("http://")
        val url = normalizeAddress((if (mode == ServerMode.LOCAL) "http://" else "https://") + host)
        url?.takeIf { probeBlocking(it) }
    }

    /**
     * Same as resolve; the current active address is tried only if candidates contains it.
     */
    suspend fun reconnect(): String? = resolve()

    /**
     * Probes one address at a time in candidate order and stops at the first hit, so earlier
     * entries win. On a hit it activates and persists that address and reports online. With no hit
     * the active address stays as it was and offline is reported. An empty list returns null
     * without touching checking or the status.
     */
    suspend fun resolve(): String? = withContext(Dispatchers.IO) {
        val ordered = candidates()
        if (ordered.isEmpty()) return@withContext null
        _checking.value = true
        try {
            val reachable = ordered.firstOrNull { probeBlocking(it) }
            if (reachable != null) {
                setActive(reachable)
                ConnectionStatus.online()
            } else {
                ConnectionStatus.offline()
            }
            reachable
        } finally {
            _checking.value = false
        }
    }

    // A server counts as reachable when its state endpoint answers with one of the known JSON keys.
    private fun probeBlocking(base: String): Boolean {
        val normalized = normalizeAddress(base) ?: return false
        val request = Request.Builder()
            .url(normalized + "api_state.php")
            .get()
            .header("Accept", "application/json")
            .header("User-Agent", userAgent)
            .build()
        return try {
            // use closes the response on every path, including the early false for non-2xx codes.
            probeClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return false
                // Uses a substring check, not JSON parsing, so any 2xx body containing one of
                // these quoted keys passes.
                val body = response.body?.string().orEmpty()
                body.contains("\"authenticated\"") ||
                    body.contains("\"viewerId\"") ||
                    body.contains("\"posts\"")
            }
        } catch (_: Exception) {
            false
        }
    }

    // Scans every host of each local /24 subnet on the common web ports, in parallel batches of 64.
    suspend fun discover(): List<String> = withContext(Dispatchers.IO) {
        val prefixes = localSubnets()
        if (prefixes.isEmpty()) return@withContext emptyList()
        val ports = listOf(80, 8080, 8000)
        val hits = mutableListOf<String>()
        val tasks = buildList {
            for ((prefix, host) in prefixes) {
                for (last in 1..254) {
                    if (last == host) continue
                    for (port in ports) add("http://$prefix.$last:$port/")
                }
            }
        }
        // coroutineScope waits for the whole batch before the next one starts, which caps
        // concurrent probes at 64.
        for (chunk in tasks.chunked(64)) {
            hits += coroutineScope {
                chunk.map { url ->
                    async {
                        if (probeBlocking(url)) url else null
                    }
                }.awaitAll().filterNotNull()
            }
        }
        // Results keep scan order; distinct matters when two interfaces share a prefix and produce
        // the same URLs.
        hits.distinct()
    }

    // Returns the first three octets of each site-local IPv4 address together with the device's own last octet.
    private fun localSubnets(): List<Pair<String, Int>> = runCatching {
        // Interfaces whose state cannot be read are skipped, and any failure while enumerating
        // them gives an empty list, so discover finds nothing.
        NetworkInterface.getNetworkInterfaces().toList()
            .filter { runCatching { it.isUp && !it.isLoopback }.getOrDefault(false) }
            .flatMap { it.inetAddresses.toList() }
            .filterIsInstance<Inet4Address>()
            .filter { it.isSiteLocalAddress }
            .mapNotNull { address ->
                val bytes = address.address
                // Masking with 0xff turns signed bytes into 0..255, so byte -64 becomes 192.
                if (bytes.size != 4) return@mapNotNull null
                "${bytes[0].toInt() and 0xff}.${bytes[1].toInt() and 0xff}.${bytes[2].toInt() and 0xff}" to (bytes[3].toInt() and 0xff)
            }
            .distinct()
    }.getOrDefault(emptyList())

    /**
     * Builds the host set in insertion order: public, local, active, built-in candidates, then
     * fixed fallbacks. Hosts are lowercased, and an empty local address adds nothing because it
     * does not parse.
     */
    private fun refreshKnownHosts() {
        val hosts = linkedSetOf<String>()
        publicUrl.toHttpUrlOrNull()?.host?.let { hosts += it.lowercase() }
        _localUrl.value.toHttpUrlOrNull()?.host?.let { hosts += it.lowercase() }
        _activeUrl.value.toHttpUrlOrNull()?.host?.let { hosts += it.lowercase() }
        DEFAULT_LOCAL_CANDIDATES.forEach { candidate ->
            candidate.toHttpUrlOrNull()?.host?.let { hosts += it.lowercase() }
        }
        hosts += FALLBACK_HOSTS
        ServerUrl.serverHosts = hosts
    }

    companion object {
        private const val PREFS = "fmb_server"
        private const val KEY_ACTIVE = "active_url"
        private const val KEY_LOCAL = "local_url"
        private const val KEY_MODE = "mode"
        private const val DEFAULT_PUBLIC = "https://portal.example/"
        private val DEFAULT_LOCAL_CANDIDATES = listOf("http://192.168.1.230/")
        private val FALLBACK_HOSTS = setOf("portal.example", "www.portal.example")

        fun normalizeAddress(raw: String?): String? {
            var value = raw?.trim().orEmpty()
            if (value.isEmpty()) return null
            if (!value.startsWith("http://", true) && !value.startsWith("https://", true)) {
                value = "http://$value"
            }
            if (!value.endsWith("/")) value += "/"
            return value.toHttpUrlOrNull()?.toString()
        }

        /**
         * Defaults to the current server address.
         */
        fun display(url: String = ServerUrl.current): String = ServerUrl.display(url)
    }
}
