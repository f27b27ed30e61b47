package ru.ralrarex.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerManagerTest {
    private fun manager() = ServerManager(ApplicationProvider.getApplicationContext(), "https://public.test")

    @Test
    fun addressesAreNormalised() {
        // A bare host gets http and a trailing slash, and the scheme is lowercased. Blank or
        // unparsable input gives null.
        assertEquals("http://10.0.0.5:8080/", ServerManager.normalizeAddress(" 10.0.0.5:8080 "))
        assertEquals("https://a.test/api/", ServerManager.normalizeAddress("HTTPS://a.test/api"))
        assertNull(ServerManager.normalizeAddress("  "))
        assertNull(ServerManager.normalizeAddress("http://bad host/"))
    }

    @Test
    fun candidatesFollowTheMode() {
        val m = manager()
        m.setMode(ServerMode.PUBLIC)
        assertEquals(listOf("https://public.test/"), m.candidates())
        m.setMode(ServerMode.LOCAL)
        m.saveLocal("127.0.0.1:9000")
        assertEquals(listOf("http://127.0.0.1:9000/"), m.candidates())
        // In AUTO mode the saved local address is tried first and the public one last.
        m.setMode(ServerMode.AUTO)
        val auto = m.candidates()
        assertEquals("http://127.0.0.1:9000/", auto.first())
        assertEquals("https://public.test/", auto.last())
        // Setting an active address puts it at the front of the request candidates and adds
        // exactly one entry.
        m.setActive("http://127.0.0.1:9001")
        assertEquals("http://127.0.0.1:9001/", m.requestCandidates().first())
        assertEquals(auto.size + 1, m.requestCandidates().size)
    }

    @Test
    fun urlsAreRewrittenOntoTheActiveServer() {
        val m = manager()
        // Scheme, host, port and base path come from the target, and the request's path and query
        // follow the base.
        val rewritten = m.rewriteUrl("https://public.test/api_state.php?x=1".toHttpUrl(), "http://127.0.0.1:9000/base/")
        assertEquals("http://127.0.0.1:9000/base/api_state.php?x=1", rewritten.toString())
        m.setActive("http://127.0.0.1:9000/")
        // ServerUrl reads the active address set through the manager just above. URLs on other
        // hosts are left as they are, and display shows host and port only.
        assertEquals("http://127.0.0.1:9000/uploads/a.jpg", ServerUrl.rewriteAbsolute("https://public.test/uploads/a.jpg"))
        assertEquals("https://other.test/a.jpg", ServerUrl.rewriteAbsolute("https://other.test/a.jpg"))
        assertEquals("127.0.0.1:9000", ServerUrl.display())
    }
}
