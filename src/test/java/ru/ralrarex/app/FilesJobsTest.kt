/*
 * Drives the shared-files screen through MainActivity, signed in as anna. Each test seeds or reads
 * server.files, reaches the screen with openFiles, and then checks one of three results: the
 * browser intent for a link, the link record saved on the server, or the uploaded bytes. openFiles
 * must run first in every test, since it passes consent and sign-in. pick answers the
 * activity-for-result that the upload button starts.
 */
package ru.ralrarex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.ralrarex.app.data.SharedFile

/** Общие файлы через MainActivity (map/jobs.md §10): список и поиск, ссылка, загрузка файла с устройства. */
class FilesJobsTest : AppTest() {
    private fun openFiles() {
        accept()
        signIn("anna", "anna123")
        // Files is a drawer item, so the menu is opened first; click waits for a displayed copy,
        // because the closed drawer keeps its items composed off screen.
        click(hasContentDescription("Меню"))
        click("Файлы")
        waitText("Общие файлы и ссылки сообщества.")
    }

    /** Ответ системного выбора файла. */
    private fun pick(file: File) {
        val shadow = shadowOf(compose.activity)
        // Waits until the screen has launched the system picker; receiveResult then returns the
        // chosen file's Uri with RESULT_OK, as a device would.
        compose.waitUntil(10_000) { shadow.peekNextStartedActivityForResult() != null }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun searchTheListAndOpenALink() {
        // Only the first entry has "Свод правил" as its caption, so typing "свод" must keep
        // Правила and hide Отчёт.txt; the lowercase query matching a capitalised caption is part
        // of what is checked.
        server.files += SharedFile("f1", "link", "Правила", "Свод правил", url = server.url + "rules.html", authorId = "u1", authorName = "admin")
        server.files += SharedFile("f2", "file", "Отчёт.txt", url = "/uploads/f2.txt", size = 2048, authorId = "u2", authorName = "anna")
        openFiles()
        waitText("Отчёт.txt")
        fill("свод")
        waitGone("Отчёт.txt")
        click("Правила")
        // Opening a link entry starts ACTION_VIEW on the link's own url, recorded on the
        // application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to server.url + "rules.html", intent.action to intent.dataString)
    }

    @Test
    fun addALink() {
        openFiles()
        click("+")
        waitText("Или добавь ссылку")
        // Only text fields inside the dialog are taken, in the order name, url, caption, the same
        // order the assertion below reads back.
        val fields = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        listOf("Вики", server.url + "wiki", "Справка").forEachIndexed { i, v -> fields[i].performTextReplacement(v) }
        click("Сохранить")
        waitText("Справка")
        val link = server.files.single()
        // authorId u2 is anna, so the server stores the link under the signed-in user.
        assertEquals(listOf("link", "Вики", server.url + "wiki", "Справка", "u2"), listOf(link.type, link.name, link.url, link.caption, link.authorId))
    }

    @Test
    fun uploadAPickedFileOfAtMost20Mb() {
        // One byte over 20 MiB, so it is the smallest file the screen must refuse; setLength sets
        // the size without writing the contents.
        val big = File(app.cacheDir, "big.bin").also { RandomAccessFile(it, "rw").use { f -> f.setLength(20L * 1024 * 1024 + 1) } }
        openFiles()
        click("+")
        click("ЗАГРУЗИТЬ ФАЙЛ С УСТРОЙСТВА")
        pick(big)
        waitText("Файл больше 20 МБ")
        // After the refusal the dialog is opened again, and a second picker launch is answered
        // with a small text file.
        click("+")
        click("ЗАГРУЗИТЬ ФАЙЛ С УСТРОЙСТВА")
        pick(File(app.cacheDir, "notes.txt").apply { writeText("заметки") })
        waitText("notes.txt")
        val file = server.files.single()
        assertEquals("file" to "notes.txt", file.type to file.name)
        // The stored url ends in the upload's key after "/uploads/", and that key looks up the
        // received bytes in server.uploads.
        assertEquals("заметки", server.uploads.getValue(file.url.substringAfter("/uploads/")).bytes.decodeToString())
    }
}
