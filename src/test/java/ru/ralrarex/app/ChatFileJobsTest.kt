package ru.ralrarex.app

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Message

/** A file attached to a chat message opens in a viewer app (map/jobs.md §7, 74). Alone in its class: its FileProvider Uri. */
class ChatFileJobsTest : AppTest() {
    @Test
    fun aReceivedFileOpensThroughTheFileProvider() {
        server.pollMillis = -1
        val url = server.save("text/plain", "заметки".toByteArray())
        server.messages += Message(id = "f", fromUserId = "u1", toUserId = "u2", kind = "media_group", timestamp = server.now(),
            media = listOf(MediaItem("text/plain", url, name = "notes.txt", mime = "text/plain")))
        accept()
        signIn("anna", "anna123")
        click("Чаты")
        waitText("Личные сообщения")
        click("admin")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Личные сообщения").fetchSemanticsNodes().isEmpty() }
        click("📎 notes.txt")
        val shadow = shadowOf(compose.activity)
        compose.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
        val intent = shadow.nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "text/plain", "content://ru.ralrarex.app.files/shared/notes.txt"), listOf(intent.action, intent.type, intent.dataString))
        assertEquals("заметки", File(app.cacheDir, "shared/notes.txt").readText())
    }
}
