/*
 * Tests the shop catalog and inventory through MainActivity as anna, starting from 500 points.
 * Tests seed the catalog, cases or inventory on server.shop, open the shop with openMarket and act
 * on buttons picked by index or label. The results are checked in three places: the balance shown
 * as PTS, anna's points on the server, and her inventory through mine. The 2000dp height fits more
 * of the catalog on screen before scrolling.
 */
package ru.ralrarex.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import ru.ralrarex.app.data.CaseItem
import ru.ralrarex.app.data.CaseReward
import ru.ralrarex.app.data.MarketItem
import ru.ralrarex.app.data.SkinCatalogItem

/** Магазин через MainActivity: anna (500 поинтов) фильтрует каталог, покупает, открывает кейс, продаёт и выставляет скин. */
@Config(qualifiers = "w320dp-h2000dp")
class MarketTradeJobsTest : AppTest() {
    private val shop get() = server.shop
    private val anna get() = server.users.getValue("u2")
    /**
     * An empty list when anna has no inventory entry yet.
     */
    private val mine get() = shop.inventory["u2"].orEmpty()

    private fun openMarket() {
        accept()
        signIn("anna", "anna123")
        click("Магазин")
        waitText("Легальность")
        click("ПОНЯТНО")
        waitText("500 PTS")
    }

    /**
     * Counts composed nodes with this exact text, including any composed off screen.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    @Test
    fun rarityFilterAndShowMore() {
        (1..50).forEach { shop.catalog["b$it"] = SkinCatalogItem("b$it", "Скин $it", "P250", "base", price = 5, botPrice = 2) }
        // Fifty extra base skins are seeded, so the base list is longer than the number shown at
        // first.
        openMarket()
        waitText("Glock | Туман")
        // COVERT hides Glock | Туман, keeps AWP | Гроза, and shows no show-more button.
        click("COVERT")
        compose.waitUntil(10_000) { count("Glock | Туман") == 0 }
        assertEquals(1, count("AWP | Гроза"))
        assertEquals(0, count("ПОКАЗАТЬ ЕЩЁ 48"))
        click("БАЗА")
        // The catalog is the first node that can scroll to an index.
        val list = compose.onAllNodes(hasScrollToIndexAction())[0]
        list.performScrollToKey("b46,b47") // the 48th base skin is the last one shown
        // Under БАЗА the button offers 48 more, and the COVERT skin is filtered out.
        waitText("ПОКАЗАТЬ ЕЩЁ 48")
        assertEquals(0, count("AWP | Гроза"))
        // After the rest load, the last seeded skin can be reached, and the button is gone.
        click("ПОКАЗАТЬ ЕЩЁ 48")
        list.performScrollToKey("b50")
        waitText("Скин 50")
        assertEquals(0, count("ПОКАЗАТЬ ЕЩЁ 48"))
    }

    @Test
    fun buyASkinAndBeToldWhenPointsAreShort() {
        openMarket()
        waitText("Deagle | Корона")
        // Index 0 is Glock at 20 points: 500 − 20 = 480.
        compose.onAllNodes(hasText("КУПИТЬ"))[0].performClick() // Glock, 20 P
        waitText("Glock | Туман добавлен в инвентарь")
        waitText("480 PTS")
        assertEquals(listOf("glock-fog"), mine.map { it.skinId })
        // Index 4 is Deagle at 800, more than 480, so nothing is bought and the balance stays the
        // same.
        compose.onAllNodes(hasText("КУПИТЬ"))[4].performClick() // Deagle, 800 P
        waitText("Недостаточно поинтов: нужно 800")
        assertEquals(480, anna.points)
        assertEquals(1, mine.size)
    }

    @Test
    fun openACaseAndSeeTheReward() {
        // Only this case remains; its single reward has weight 100, so Glock | Туман always drops.
        shop.cases.clear()
        shop.cases["lucky"] = CaseItem("Счастливый кейс", "Всегда Glock", 50, rewards = listOf(CaseReward("glock-fog", 100.0)))
        openMarket()
        click("КЕЙСЫ · CASES")
        waitText("Счастливый кейс")
        click("ОТКРЫТЬ")
        waitText("Открыть кейс?")
        // A second tap while the request runs opens nothing more.
        val open = compose.onNode(hasText("ОТКРЫТЬ") and hasAnyAncestor(isDialog())).fetchSemanticsNode().config[SemanticsActions.OnClick]
        // Both taps run in one UI-thread call, before the first request finishes.
        compose.runOnUiThread { repeat(2) { open.action!!() } }
        waitText("Кейс открыт!")
        waitText("Выпал скин: Glock | Туман")
        assertEquals(listOf("glock-fog"), mine.map { it.skinId })
        // 500 − 50 = 450, and only one skin is owned, so the case was opened only once.
        assertEquals(450, anna.points)
        click("ОК")
        compose.waitUntil(10_000) { count("Кейс открыт!") == 0 }
        waitText("ИНВЕНТАРЬ · 1")
        waitText("450 PTS")
    }

    @Test
    fun sellASkinToTheBotAndListAnotherOnTheMarket() {
        // anna owns an AK and an AWP, each priced at its catalog bot price.
        listOf("i-a" to "ak-slate", "i-w" to "awp-storm").forEach { (id, skin) ->
            shop.inventory.getOrPut("u2") { mutableListOf() } += MarketItem(id, skin, 0.1, "Прямо с завода", shop.catalog.getValue(skin).botPrice, 1L, skin = shop.catalog[skin])
        }
        openMarket()
        click("КЕЙСЫ · CASES")
        waitText("ИНВЕНТАРЬ · 2")
        // Index 0 is the AK, sold for 35: 500 + 35 = 535.
        compose.onAllNodes(hasText("ПРОДАТЬ БОТУ"))[0].performClick() // the AK, 35 P
        waitText("Скин продан боту")
        waitText("535 PTS")
        assertEquals(listOf("i-w"), mine.map { it.id })
        // The remaining AWP is put on the market; the listing takes it out of the inventory.
        click("НА РЫНОК")
        waitText("Скин выставлен на рынок")
        waitText("ИНВЕНТАРЬ · 0")
        val listing = shop.listings.single()
        // The listing holds the AWP's item id, anna as seller and a price of 180.
        assertEquals(listOf<Any>("i-w", "u2", 180), listOf(listing.inventoryId, listing.sellerId, listing.price))
    }
}
