/*
 * Tests the post editor's actions against the test server as u2. It covers publishAction's checks,
 * creating and editing a post, adding picked photos with their cap and scaling, and the video size
 * limit by privilege. NATIVE graphics mode lets Robolectric really encode and decode bitmaps,
 * which the scaling check needs. setUp signs in, then refreshes the view model so its state holds
 * the communities that publish checks membership against.
 */
package ru.ralrarex.app.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.FmbApp
import ru.ralrarex.app.data.AuthResult
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.startStubServer
import ru.ralrarex.app.util.MediaUtils
import ru.ralrarex.stub.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreatePostRulesTest {
    private lateinit var server: StubServer
    private lateinit var vm: AppViewModel
    private val app get() = ApplicationProvider.getApplicationContext<FmbApp>()
    private val photo = MediaItem("image/png", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    @Before
    fun setUp() {
        server = startStubServer()
        runBlocking { assertTrue(app.repository.login("anna", "anna123") is AuthResult.Success) }
        vm = AppViewModel(app)
        runBlocking { vm.refresh() }
    }

    @After
    fun tearDown() = server.stop()

    /** One press of «Опубликовать»/«Сохранить»; returns the error shown and whether the screen closed. */
    private suspend fun publish(title: String, content: String, media: List<MediaItem>, communityId: String?, editing: Post? = null): Pair<String, Boolean> {
        // Only communities with u2 among their members count as mine, so a post aimed at any other
        // community is refused.
        val mine = vm.state.value!!.communities.filter { c -> c.members.any { it.userId == "u2" } }
        val error = mutableStateOf("")
        var closed = false
        // coroutineScope waits for the launched publish, and closed changes only through the close
        // callback.
        coroutineScope {
            publishAction(mine, this, mutableStateOf(false), mutableStateOf(content), mutableStateOf(media), error,
                mutableStateOf(communityId), editing, vm, { closed = true }, mutableStateOf(title))()
        }
        return error.value to closed
    }

    @Test
    fun publishNeedsACommunityOfMineTitleAndTextOfTwoCharsAndMedia() = runBlocking {
        val before = server.posts.size
        // Each case breaks one rule: a 1-character title, text that is 1 character after trimming,
        // no media, no community, and a community u2 is not in. All five must fail with the same
        // message and leave the server's post count unchanged.
        val refused = listOf(
            publish("О", "Текст поста", listOf(photo), "c1"),
            publish("Заголовок", " т ", listOf(photo), "c1"),
            publish("Заголовок", "Текст поста", emptyList(), "c1"),
            publish("Заголовок", "Текст поста", listOf(photo), null),
            publish("Заголовок", "Текст поста", listOf(photo), "c-чужое"),
        )
        assertTrue(refused.all { (error, closed) -> error.startsWith("Нужны: часть ФМБ") && !closed })
        assertEquals(before, server.posts.size)

        assertEquals("" to true, publish("Заголовок", "Текст поста", listOf(photo), "c1"))
        // The new post is expected at the front of the server's list.
        val created = server.posts.first()
        assertEquals("c1", created.communityId)
        // The data-URL photo is uploaded on publish, so the stored post points under /uploads/.
        assertTrue(created.media.single().url.startsWith("/uploads/"))

        // Editing reuses the stored media and the post's id, and only the title changes on the
        // server.
        assertEquals("" to true, publish("Новый заголовок", "Текст поста", created.media, "c1", editing = created))
        assertEquals("Новый заголовок", server.posts.first { it.id == created.id }.title)
    }

    @Test
    fun photosAreCappedAtTenAndScaledToTheLongSide1920() = runBlocking {
        val big = File(app.cacheDir, "big.jpg")
        // A 3000×1500 JPEG: scaling its long side to 1920 gives 1920×960, keeping the 2:1 ratio.
        big.outputStream().use { Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        val media = mutableStateOf(List(8) { photo })
        val error = mutableStateOf("")
        // 8 existing photos plus 3 picked would make 11, but the list stops at 10 and no error is
        // set.
        addPickedMedia(List(3) { Uri.fromFile(big) }, mutableStateOf(false), app, media, error)
        assertEquals(10, media.value.size)
        assertEquals("", error.value)
        // The added photo is kept as a data URL, and the part after the comma is the Base64 of the
        // scaled image.
        val bytes = Base64.decode(media.value.last().url.substringAfter(','), Base64.DEFAULT)
        val scaled = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(1920 to 960, scaled.width to scaled.height)

        val text = File(app.cacheDir, "note.txt").apply { writeText("не картинка") }
        // A file that isn't an image sets this error instead of adding an entry.
        addPickedMedia(listOf(Uri.fromFile(text)), mutableStateOf(false), app, mutableStateOf(emptyList()), error)
        assertEquals("Не удалось добавить изображения", error.value)
    }

    @Test
    fun videoLimitFollowsTheUsersPrivilege() = runBlocking {
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        val plain = User(id = "u2")
        // The limit is 50 MB without a privilege, 100 with an active premium and 200 with an
        // active vip. An expired vip counts as no privilege.
        assertEquals(50, MediaUtils.uploadLimitMb(plain))
        assertEquals(100, MediaUtils.uploadLimitMb(User(premiumUntil = now + day)))
        assertEquals(200, MediaUtils.uploadLimitMb(User(premiumUntil = now + day, vipUntil = now + day)))
        assertEquals(50, MediaUtils.uploadLimitMb(User(vipUntil = now - day)))

        // One byte over 50 MB (52 428 801 bytes) is refused for a plain user, and nothing is
        // added.
        val huge = File(app.cacheDir, "huge.mp4").also { RandomAccessFile(it, "rw").use { f -> f.setLength(50L * 1024 * 1024 + 1) } }
        val media = mutableStateOf(emptyList<MediaItem>())
        val error = mutableStateOf("")
        addPickedVideo(app, Uri.fromFile(huge), mutableStateOf(false), mutableStateOf(plain), media, error)
        assertEquals("Видео слишком большое (максимум 50 МБ)", error.value)
        assertTrue(media.value.isEmpty())

        val small = File(app.cacheDir, "small.mp4").apply { writeBytes(ByteArray(4096)) }
        addPickedVideo(app, Uri.fromFile(small), mutableStateOf(false), mutableStateOf(plain), media, error)
        // A small file is added with its size in bytes recorded.
        assertEquals(4096L, media.value.single().size)
    }
}
