/*
 * Walks the profile screens as the signed-in user u2. The tests view the own profile and the
 * following and followers lists, unfollow and refollow u1, edit name, bio, border colour and
 * avatar, confirm email with the code the stub records, and use the posts and shared files blocks.
 * Each action is checked on screen and then against the stub's users, uploads, posts or
 * emailCodes. The narrow width from @Config applies to every test, and the posts test also asks
 * for a taller screen.
 */
package ru.ralrarex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.data.SharedFile

/** Профиль через MainActivity: просмотр, списки подписок, подписка, правка, email, посты и файлы. */
// Ширина больше 320dp вешает диалоги с полями ввода под Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h1000dp")
class ProfileJobsTest : AppTest() {
    /**
     * «РЕДАКТИРОВАТЬ» shows only on one's own profile, as the next test checks on another user's
     * profile.
     */
    private fun openOwnProfile() {
        accept()
        signIn("anna", "anna123")
        click("Профиль")
        waitText("РЕДАКТИРОВАТЬ")
    }

    @Test
    fun ownProfileThenFollowingAndFollowersListsOpenProfiles() {
        openOwnProfile()
        waitText("ANNA")
        waitText("Это ваш профиль. Добавьте описание!")
        // The seeded user's email is not yet confirmed.
        waitText("НЕ ПОДТВЕРЖДЁН")
        click(hasText("ПОДПИСКИ"))
        waitText("Подписки · 1")
        click("admin")
        waitText("ADMIN")
        waitText("АДМИН")
        waitText("ОТПИСАТЬСЯ")
        // Another user's profile has no edit button.
        assertTrue(gone("РЕДАКТИРОВАТЬ"))
        click(hasText("ПОДПИСЧИКИ"))
        waitText("Подписчики · 1")
        click("anna")
        waitText("РЕДАКТИРОВАТЬ")
    }

    @Test
    fun unfollowAndFollowAnAuthor() {
        accept()
        signIn("anna", "anna123")
        click("admin")
        waitText("ОТПИСАТЬСЯ")
        click("ОТПИСАТЬСЯ")
        // u2's following list is read from the stub until the unfollow request has landed.
        compose.waitUntil(10_000) { server.users["u2"]!!.following.isEmpty() }
        waitText("ПОДПИСАТЬСЯ")
        click("ПОДПИСАТЬСЯ")
        compose.waitUntil(10_000) { server.users["u2"]!!.following == listOf("u1") }
        waitText("ОТПИСАТЬСЯ")
    }

    @Test
    fun editNameBioBorderColourAndAvatar() {
        val png = app.cacheDir.resolve("avatar.png")
        // Writes fixed image bytes to a cache file that is later returned as the picked picture.
        png.writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT))
        openOwnProfile()
        click("РЕДАКТИРОВАТЬ")
        waitText("Выбрать картинку")
        fill("anna_k", "Люблю ФМБ")
        // Образцы цвета рамки — кнопки диалога без текста: белый, фиолетовый, жёлтый…
        val swatch = hasClickAction() and hasAnyAncestor(isDialog()) and !hasSetTextAction() and
            SemanticsMatcher("без текста") { SemanticsProperties.Text !in it.config }
        // Index 2 is the third swatch, which must be saved as #ffc447.
        compose.onAllNodes(swatch)[2].performClick()
        // Выбор картинки уходит системе; её ответ приходит в лаунчер экрана.
        click("Выбрать картинку")
        val activity = compose.activity
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // receiveResult runs on the UI thread because it delivers into the screen's result
        // launcher.
        compose.runOnUiThread { shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png))) }
        // The dialog's «AN» initials disappear once the picked picture is shown.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("AN") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isEmpty() }
        click("Сохранить")
        waitText("ANNA_K")
        waitText("Люблю ФМБ")
        val me = server.users["u2"]!!
        assertEquals(listOf("anna_k", "Люблю ФМБ", "#ffc447"), listOf(me.username, me.bio, me.avatarBorderColor))
        // The avatar upload is expected as image/jpeg, even though a .png file was picked.
        assertEquals("image/jpeg", server.uploads[me.avatar.substringAfter("/uploads/")]!!.mime)
    }

    @Test
    fun confirmEmailByCodeThenOpenSettings() {
        openOwnProfile()
        click("ПОДТВЕРДИТЬ EMAIL")
        waitText("Подтверждение email")
        fill("anna@mail.test")
        click("Отправить код")
        waitText("Код отправлен на anna@mail.test")
        // The code is the second part of the pair the stub recorded for u2.
        fill(server.emailCodes["u2"]!!.second)
        click("Подтвердить")
        waitText("EMAIL ПОДТВЕРЖДЁН")
        // «ПОДТВЕРЖДЁН» must still be found, while the «НЕ ПОДТВЕРЖДЁН» badge is gone.
        assertFalse(gone("ПОДТВЕРЖДЁН"))
        assertTrue(gone("НЕ ПОДТВЕРЖДЁН"))
        assertEquals("anna@mail.test" to true, server.users["u2"]!!.let { it.email to it.emailVerified })
        click("НАСТРОЙКИ")
        waitText("Уведомления, меню и поведение приложения.")
    }

    // Файлы и посты — в одном экране: LazyColumn не составляет то, что ниже него.
    @Test @Config(qualifiers = "w320dp-h3000dp")
    fun postsWithLikeAndTheTopFiveSharedFiles() {
        (1..6).forEach { server.files += SharedFile("f$it", name = "Файл $it", url = "/uploads/f$it.txt", authorId = "u2", authorName = "anna") }
        // Six files by u2 are seeded. The header counts all six, but only five are listed.
        openOwnProfile()
        waitText("ФАЙЛЫ · 6")
        waitText("Файл 5")
        assertTrue(gone("Файл 6"))
        click("Файл 1")
        val intent = shadowOf(app).nextStartedActivity
        // Tapping a file opens its full URL, the stub base plus the relative path, with
        // ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to server.url + "uploads/f1.txt", intent.action to intent.dataString)
        waitText("ПОСТЫ · 1")
        waitText("Всем привет!")
        click(hasContentDescription("Нравится"))
        // The like is stored on post p2 under u2.
        compose.waitUntil(10_000) { server.posts.first { it.id == "p2" }.likes == listOf("u2") }
    }
}
