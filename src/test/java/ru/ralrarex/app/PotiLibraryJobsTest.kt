/*
 * Covers the fmbpoti library flows: home cards and the recent list, creating a playlist from a
 * search result, renaming, deleting, removing a track and importing by link. Each test seeds the
 * shelves through openPoti. It then checks the screen text and also the stub's shelves or songs
 * map, because the server write finishes apart from the UI. newPlaylistForAFoundTrack stops with a
 * name typed into the open create dialog, so that two tests can finish it differently.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ralrarex.app.ui.poti.PotiHistory

/** Библиотека fmbpoti: главная и «Недавние», создание, переименование и удаление плейлиста, его треки, импорт. */
class PotiLibraryJobsTest : PotiAppTest() {
    /**
     * The dialog lies over the screen, so the last text field in the tree is the dialog's field
     * and not the search box.
     */
    private fun typeInDialog(text: String) = compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(text)

    /** Finds «Гитара» and names a new playlist «Новый» for it, up to the dialog's «СОЗДАТЬ». */
    private fun newPlaylistForAFoundTrack() {
        openPoti()
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Гитар")
        click(hasContentDescription("Найти"))
        waitText("СЛУШАТЬ ВСЁ")
        click(hasContentDescription("Добавить в плейлист"))
        click("+ Новый плейлист")
        typeInDialog("Новый")
    }

    @Test
    fun homeOpensAPlaylistAndItsRecentCard() {
        openPoti()
        listOf("МОИ ПЛЕЙЛИСТЫ", "Загруженные", "Дорога", "Вечер", "Джаз").forEach { waitText(it) }
        // Before any playlist has been opened there is no recent section. The other user's unsaved
        // «Гитарный рок» stays off the home screen, while the saved «Джаз» is shown.
        assertTrue(gone("НЕДАВНИЕ") && gone("Гитарный рок"))
        openList("Дорога")
        // «3 треков» counts the three seeded road tracks. The owner u2 is shown under the
        // signed-in user's name.
        listOf("3 треков · anna", "Ветер", "Море", "Горы").forEach { waitText(it) }
        click(hasContentDescription("Назад"))
        waitText("НЕДАВНИЕ")
        // Opening the playlist recorded it in PotiHistory, so road is the only recent entry.
        assertEquals(listOf("road"), PotiHistory.list(app).map { it.id })
        // More than one node reads «Дорога»; this matcher skips any node whose text also contains
        // «треков».
        click(hasText("Дорога") and !hasText("треков", substring = true))
        waitText("Море")
    }

    @Test
    fun aNewPlaylistGetsThePendingTrack() {
        newPlaylistForAFoundTrack()
        click("СОЗДАТЬ")
        waitText("Добавлено в «Новый»")
        val made = shelves.values.single { it.title == "Новый" }
        assertEquals(listOf("s5"), made.tracks)
        waitText("Гитара")
    }

    @Test
    fun aPendingTrackThatCannotBeAddedIsReported() {
        newPlaylistForAFoundTrack()
        // Removing s5 from the stub after it was picked makes the add after creation fail. The
        // error must show, and the success message must not.
        server.music.songs.remove("s5")
        click("СОЗДАТЬ")
        waitText("Трек не найден")
        assertTrue(gone("Добавлено в «Новый»"))
    }

    @Test
    fun aPlaylistIsRenamed() {
        openPoti()
        openList("Вечер")
        click(hasContentDescription("Меню плейлиста"))
        click("Переименовать")
        typeInDialog("Ночь")
        click("СОХРАНИТЬ")
        // The header shows the title in capitals, so «НОЧЬ» confirms the screen. The stub write is
        // checked on its own.
        waitText("НОЧЬ")
        until { shelves.getValue("eve").title == "Ночь" }
    }

    @Test
    fun aPlaylistIsDeletedAfterConfirming() {
        openPoti()
        openList("Вечер")
        click(hasContentDescription("Меню плейлиста"))
        click("Удалить плейлист")
        waitText("Удалить плейлист?")
        // Opening the confirm dialog alone does not delete the shelf.
        assertTrue("eve" in shelves)
        click("УДАЛИТЬ")
        waitText("Плейлист удалён")
        assertTrue("eve" !in shelves)
        // «Вечер» остаётся лишь в «Недавних».
        until { compose.onAllNodesWithText("Вечер").fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun aTrackIsRemovedFromAPlaylist() {
        openPoti()
        openList("Дорога")
        // Row 1 is «Море» (s2), so removing it leaves s1 and s3.
        trackMenu(1)
        click("Убрать из плейлиста")
        waitText("2 треков · anna")
        assertEquals(listOf("s1", "s3"), shelves.getValue("road").tracks)
        assertTrue(gone("Море"))
    }

    @Test
    fun aTrackIsImportedByLink() {
        openPoti()
        // The link points at the stub's own uploads path. The imported song lands in up-u2, the
        // uploaded shelf.
        val link = "${server.url}uploads/zvon.mp3"
        click(hasContentDescription("Импорт по ссылке"))
        typeInDialog(link)
        click("ИМПОРТ")
        waitText("zvon.mp3")
        waitText("ЗАГРУЖЕННЫЕ")
        val song = server.music.songs.values.single { it.src == link }
        assertEquals(listOf(song.id), shelves.getValue("up-u2").tracks)
    }
}
