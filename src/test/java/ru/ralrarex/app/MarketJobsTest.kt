/*
 * Tests the shop screen through MainActivity as anna, who starts with 500 points: the one-time
 * legality disclaimer, buying another user's listing, and thirty-day PREMIUM and VIP. Tests add
 * items and listings to server.shop before openMarket, then check the balance shown as "N PTS"
 * against the points and roles stored on the server. Each price follows from the drop in balance.
 */
package ru.ralrarex.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ralrarex.app.data.CaseReward
import ru.ralrarex.app.data.MarketItem
import ru.ralrarex.app.data.MarketListing

/** Магазин через MainActivity: anna (500 поинтов) открывает «Магазин» и работает с ним. */
class MarketJobsTest : AppTest() {
    /**
     * Getters, so each read goes to the server field as it is at that moment.
     */
    private val shop get() = server.shop
    private val anna get() = server.users.getValue("u2")

    /**
     * Builds an item priced at the catalog's bot price for skinId, adds it to owner's inventory
     * (creating the list when missing) and returns it.
     */
    private fun item(id: String, skinId: String, owner: String) =
        MarketItem(id, skinId, 0.1, "Прямо с завода", shop.catalog.getValue(skinId).botPrice, 1L, skin = shop.catalog[skinId])
            .also { shop.inventory.getOrPut(owner) { mutableListOf() } += it }

    private fun openMarket(seen: Boolean = true) {
        accept()
        signIn("anna", "anna123")
        click("Магазин")
        // When seen is true, the disclaimer is expected and dismissed; the wait for 500 PTS then
        // shows anna's starting balance.
        if (seen) {
            waitText("Легальность")
            click("ПОНЯТНО")
        }
        waitText("500 PTS")
    }

    /**
     * Limits the match to a dialog, so the confirm button is pressed rather than the card's button
     * with the same label.
     */
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun disclaimerShowsOnceAndIsRemembered() {
        openMarket()
        assertTrue(app.repository.session.marketDisclaimerSeen)
        click("Лента")
        waitText("ЛЕНТА")
        click("Магазин")
        waitText("500 PTS")
        // On the second visit the disclaimer must not come back, since the flag was kept in the
        // session.
        assertTrue(compose.onAllNodesWithText("Легальность").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun buyAListing() {
        // admin's item i-b is listed at 150 points.
        shop.listings += MarketListing("l-1", item("i-b", "awp-storm", "u1").id, "awp-storm", 150, "u1", "admin", wear = "Поношенное")
        openMarket()
        click("РЫНОК · MARKET")
        waitText("admin · Поношенное")
        click("КУПИТЬ")
        waitText("Покупка завершена")
        waitText("Пользовательских скинов на рынке пока нет.")
        assertEquals(listOf("i-b"), shop.inventory["u2"]?.map { it.id })
        // 500 − 150 = 350 for the buyer; admin's 1150 means the 150 was added to admin's 1000.
        assertEquals(350, anna.points)
        assertEquals(1150, server.users.getValue("u1").points)
    }

    @Test
    fun buyPremiumAndVipForThirtyDays() {
        val start = System.currentTimeMillis()
        // 30 days in milliseconds: 2,592,000,000.
        val month = 30 * 86_400_000L
        openMarket()
        compose.onAllNodes(hasText("КУПИТЬ НА 30 ДНЕЙ"))[0].performClick()
        waitText("Купить PREMIUM")
        clickInDialog("КУПИТЬ")
        waitText("PREMIUM активирован на 30 дней")
        assertEquals("premium", anna.role)
        // The expiry must fall between start plus 30 days and one minute after that.
        assertTrue(anna.premiumUntil!! - start in month..month + 60_000)
        // 500 − 100 = 400, so PREMIUM cost 100 points.
        waitText("400 PTS")
        compose.onAllNodes(hasText("КУПИТЬ НА 30 ДНЕЙ"))[1].performClick()
        waitText("Купить VIP")
        clickInDialog("КУПИТЬ")
        waitText("VIP активирован на 30 дней")
        assertEquals("vip", anna.role)
        assertTrue(anna.vipUntil!! - start in month..month + 60_000)
        // 400 − 250 = 150, so VIP cost 250 points.
        waitText("150 PTS")
        // Поинтов меньше цены: запрос не уходит, экран говорит, сколько нужно.
        compose.onAllNodes(hasText("КУПИТЬ НА 30 ДНЕЙ"))[1].performClick()
        clickInDialog("КУПИТЬ")
        // 150 points is less than VIP's 250, so the screen names the amount needed and the balance
        // stays at 150.
        waitText("Недостаточно поинтов. Нужно 250")
        assertEquals(150, anna.points)
    }
}
