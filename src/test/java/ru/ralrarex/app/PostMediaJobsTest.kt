package ru.ralrarex.app

import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Post

/** A post's photo and video full screen (map/jobs.md §2 #33, §3 #41): saving to «Загрузки», the player. */
class PostMediaJobsTest : AppTest() {
    /** The photo of a card: a tap target with neither text nor description. */
    private val photo = SemanticsMatcher("photo") {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    private fun enter() { accept(); signIn("anna", "anna123") }

    private fun View.player(): PlayerView? =
        this as? PlayerView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).player() } }

    @Test // 33, 41
    fun aPhotoOpensFullScreenAndIsSavedToDownloads() {
        enter()
        click(photo and hasAnyAncestor(hasText("Добро пожаловать")))
        click("СОХРАНИТЬ")
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Сохранено в Загрузки: Download/fmb-") == true }
        val name = ShadowToast.getTextOfLatestToast().substringAfter("Download/")
        val resolver = app.contentResolver
        val id = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Downloads._ID),
            "${MediaStore.Downloads.DISPLAY_NAME} = ?", arrayOf(name), null)!!.use { it.moveToFirst(); it.getLong(0) }
        val saved = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id))!!.use { it.readBytes() }
        val pixel = server.posts.first { it.id == "p1" }.media.single().url.substringAfter("/uploads/")
        assertArrayEquals(server.uploads.getValue(pixel).bytes, saved)
    }

    @Test // 33
    fun aVideoOpensInThePlayer() {
        val video = server.save("video/mp4", ByteArray(64))
        server.posts += Post(id = "v1", authorId = "u1", authorName = "admin", title = "Ролик", media = listOf(MediaItem("video/mp4", video)),
            timestamp = System.currentTimeMillis() + 1000)
        enter()
        click(hasContentDescription("Смотреть видео"))
        waitText("ЗАКРЫТЬ")
        val player = ShadowDialog.getLatestDialog().window!!.decorView.player()!!.player!!
        assertEquals(server.url + video.removePrefix("/"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        click("ЗАКРЫТЬ")
        waitGone("ЗАКРЫТЬ")
    }
}
