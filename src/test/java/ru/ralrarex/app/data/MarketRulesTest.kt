/*
 * Exercises the market through the app repository against the test server. Prices are checked and
 * deducted by the server, case rewards and bought skins land in the inventory, listed skins are
 * locked, and privileges last 30 days and stack. setUp starts a fresh server and signs in before
 * each test, so every test starts from the same balance. points reads the repository's current
 * user, which is expected to follow each action.
 */
package ru.ralrarex.app.data

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.ralrarex.app.FmbApp
import ru.ralrarex.app.startStubServer
import ru.ralrarex.app.ui.screens.describeReward
import ru.ralrarex.stub.StubServer

/** Правила магазина: поинты проверяет и списывает сервер, награда кейса и лоты — в инвентаре, сроки привилегий. */
@RunWith(RobolectricTestRunner::class)
class MarketRulesTest {
    private lateinit var server: StubServer
    /**
     * A getter, not a val: the application is looked up on each access, after startStubServer has
     * written the server settings.
     */
    private val repo get() = ApplicationProvider.getApplicationContext<FmbApp>().repository
    private val points get() = repo.currentUser.value?.points
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun setUp() {
        server = startStubServer()
        runBlocking { assertTrue(repo.login("anna", "anna123") is AuthResult.Success) } // 500 поинтов
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Every purchase here uses tier "0"; only the skin id varies.
     */
    private suspend fun buy(skinId: String) = repo.marketAction("buy-skin", mapOf("tier" to "0", "skinId" to skinId))

    @Test
    fun pointsAreCheckedAndSpent() = runBlocking {
        val catalog = repo.loadMarket().getOrThrow().skinCatalog.associateBy { it.id }
        // The price is above the balance, so the server refuses the purchase and the balance stays
        // unchanged.
        assertEquals("Недостаточно поинтов: нужно 800", buy("deagle-crown").exceptionOrNull()?.message)
        assertEquals(500, points)
        assertTrue(buy("knife-aurora").isSuccess)
        assertEquals(500 - catalog.getValue("knife-aurora").price, points)
        assertEquals(listOf("knife-aurora"), repo.loadMarket().getOrThrow().inventory.map { it.skinId })
    }

    @Test
    fun caseRewardGoesToTheInventory() = runBlocking {
        val case = repo.loadMarket().getOrThrow().marketCases.first()
        val res = repo.marketActionRaw("open_case", mapOf("caseId" to case.id)).getOrThrow()
        val reward = res["reward"]!!.jsonObject
        val inventory = repo.loadMarket().getOrThrow().inventory
        // The reward is random, so both outcomes are checked. A skin goes to the inventory and the
        // whole case price is spent. Otherwise half the price comes back as points: for a
        // 100-point case, 500 − 100 + 50 = 450.
        if (reward["type"]?.jsonPrimitive?.contentOrNull == "skin") {
            val skin = reward["skin"]!!.jsonObject
            assertEquals(listOf(skin["id"]!!.jsonPrimitive.content), inventory.map { it.skinId })
            assertEquals(500 - case.price, points)
            assertEquals("Выпал скин: ${skin["name"]!!.jsonPrimitive.content}", describeReward(res))
        } else {
            assertTrue(inventory.isEmpty())
            assertEquals(500 - case.price + case.price / 2, points)
            assertEquals("Выпало ${case.price / 2} поинтов", describeReward(res))
        }
    }

    @Test
    fun aListedSkinLeavesTheInventory() = runBlocking {
        assertTrue(buy("glock-fog").isSuccess)
        val item = repo.loadMarket().getOrThrow().inventory.single()
        assertTrue(repo.marketAction("list-skin", mapOf("instanceId" to item.id)).isSuccess)
        val store = repo.loadMarket().getOrThrow()
        assertEquals(listOf(item.id), store.listings.map { it.inventoryId })
        // The listed item is still in the inventory, but only as a listed one: every inventory id
        // appears among playerListingSkinIds.
        assertTrue(store.inventory.none { it.id !in store.playerListingSkinIds })
        // Once listed, the skin can neither be sold to the bot nor bought by its own seller.
        assertEquals("Скин выставлен на рынок", repo.marketAction("sell-skin-bot", mapOf("instanceId" to item.id)).exceptionOrNull()?.message)
        assertEquals("Это ваш лот", repo.marketAction("buy-listing", mapOf("listingId" to store.listings.single().id)).exceptionOrNull()?.message)
    }

    @Test
    fun privilegesLastThirtyDaysAndExtend() = runBlocking {
        val start = System.currentTimeMillis()
        assertTrue(repo.marketAction("buy-privilege", mapOf("role" to "premium")).isSuccess)
        val first = repo.loadMarket().getOrThrow().premiumUntil!!
        // The expiry must fall 30 days after the purchase, with up to a minute of slack for the
        // request.
        assertTrue(first - start in 30 * day..30 * day + 60_000)
        assertEquals("premium", repo.currentUser.value?.role)
        assertTrue(repo.marketAction("buy-privilege", mapOf("role" to "premium")).isSuccess)
        // A second purchase extends from the current expiry, not from now.
        assertEquals(first + 30 * day, repo.loadMarket().getOrThrow().premiumUntil)
        assertTrue(repo.marketAction("buy-privilege", mapOf("role" to "vip")).isSuccess)
        val store = repo.loadMarket().getOrThrow()
        assertTrue(store.vipUntil!! - start in 30 * day..30 * day + 60_000)
        assertEquals(first + 30 * day, store.premiumUntil)
        // The three purchases leave 50 points, less than the 100 a premium needs, so a fourth
        // purchase is refused without any charge.
        assertEquals(50, points)
        assertEquals("Недостаточно поинтов: нужно 100", repo.marketAction("buy-privilege", mapOf("role" to "premium")).exceptionOrNull()?.message)
        assertEquals(50, points)
    }
}
