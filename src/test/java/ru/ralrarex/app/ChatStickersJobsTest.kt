/*
 * Exercises sticker packs: saving a pack found in a received sticker, and creating a new pack from
 * a photo. Each test seeds the server, opens the chat with anna, and checks the stickers stored on
 * user u1 as well as the screen. Native graphics mode lets the test decode the PNG the app uploads
 * and read its width.
 */
package ru.ralrarex.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import ru.ralrarex.app.data.Message

/** Sticker packs (map/jobs.md §7, job 73) through MainActivity against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatStickersJobsTest : ChatAppTest() {
    @Test
    fun saveSomeonesPackAndSendAStickerFromIt() {
        val url = server.save("image/png", ByteArray(8))
        // The sticker from u2 names its pack "cats", so the pack can be saved from the chat.
        server.messages += Message(id = "s", fromUserId = "u2", toUserId = "u1", kind = "sticker", stickerUrl = url,
            stickerName = "кот", stickerPackId = "cats", timestamp = now + 1)
        chat("anna")
        desc("кот")
        waitText("1 стикер(ов) · anna")
        click("СОХРАНИТЬ ПАК")
        // Saving the pack must store on u1 exactly one sticker, with the same url and the pack id
        // "cats".
        until { server.users["u1"]!!.stickers.map { it.url to it.packId } == listOf(url to "cats") }
        desc("Стикеры")
        click("cats")
        waitText("УПРАВЛЯТЬ")
        // Restricting to the dialog picks the pack's sticker rather than the one in the chat.
        click(inDialog(hasContentDescription("кот")))
        until { last().fromUserId == "u1" }
        // The sent message repeats the saved sticker's kind, url and pack id.
        assertEquals(listOf("sticker", url, "cats"), last().run { listOf(kind, stickerUrl, stickerPackId) })
    }

    @Test
    fun createAPackAfterItsNameAndStickerChecks() {
        val photo = File(app.cacheDir, "cat.png")
        photo.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        chat("anna")
        desc("Стикеры")
        waitText("Стикеров пока нет")
        click("НОВЫЙ ПАК")
        // Saving with no name, and then with a name but no sticker, each shows its own check.
        // Nothing reaches the server until both checks pass.
        click("СОХРАНИТЬ")
        waitText("Дай название паку")
        fillDialog(0, "Мои")
        click("СОХРАНИТЬ")
        waitText("Добавь хотя бы один стикер")
        click("ИЗ ФОТО")
        pick(Uri.fromFile(photo))
        waitText("В паке: 1")
        click("СОХРАНИТЬ")
        until { server.users["u1"]!!.stickers.isNotEmpty() }
        val sticker = server.users["u1"]!!.stickers.single()
        assertEquals("Мои", sticker.packName)
        val bytes = server.uploads.getValue(sticker.url.substringAfter("/uploads/")).bytes
        // The 200×100 source is stored 512 px wide, so the app rescales the picture rather than
        // uploading it as is.
        assertEquals(512, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
        waitGone("Новый пак")
    }
}
