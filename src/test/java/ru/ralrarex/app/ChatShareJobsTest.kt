/*
 * Checks that a received picture is shared through a chooser and that an attached file is opened
 * with a viewer. Both go out as content URIs under the app's FileProvider authority, backed by
 * copies under cacheDir/shared. The server holds one media_group message with a 16-byte picture
 * and a text file. The test long-clicks the photo and picks share, then taps the file, and
 * inspects the intents Robolectric records as started activities.
 */
package ru.ralrarex.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Message

/** Sharing a chat's picture and opening its file (map/jobs.md §7, job 74); alone in its class for FileProvider. */
class ChatShareJobsTest : ChatAppTest() {
    @Test
    fun shareAPictureThroughAChooserAndOpenAnAttachedFile() {
        val picture = ByteArray(16) { it.toByte() }
        val media = listOf(MediaItem("image/png", server.save("image/png", picture)),
            MediaItem("text/plain", server.save("text/plain", "заметки".toByteArray()), name = "notes.txt"))
        server.messages += Message(id = "f", fromUserId = "u2", toUserId = "u1", kind = "media_group", media = media, timestamp = now + 1)
        chat("anna")
        until { shown(hasContentDescription("Фото")) }
        compose.onNode(hasContentDescription("Фото")).performTouchInput { longClick() }
        click("Поделиться")
        val started = shadowOf(app)
        // The activity start does not happen within the click, so the test waits for a recorded
        // start. peek leaves that start queued for nextStartedActivity.
        until { started.peekNextStartedActivity() != null }
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_STREAM is
        // the content Uri of the shared copy.
        val stream = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("ru.ralrarex.app.files", stream.authority)
        // The copy under cacheDir/shared, named by the Uri's last segment, must hold the same 16
        // bytes as the picture.
        assertArrayEquals(picture, File(app.cacheDir, "shared/" + stream.lastPathSegment).readBytes())
        click("📎 notes.txt")
        until { started.peekNextStartedActivity() != null }
        val view = started.nextStartedActivity
        // The file keeps its own name and its text/plain type in the view intent.
        assertEquals(listOf(Intent.ACTION_VIEW, "text/plain", "content://ru.ralrarex.app.files/shared/notes.txt"), listOf(view.action, view.type, view.dataString))
        assertEquals("заметки", File(app.cacheDir, "shared/notes.txt").readText())
    }
}
