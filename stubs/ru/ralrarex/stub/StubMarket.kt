/*
 * Answers market actions from in-memory catalog, cases, inventories and listings. Bootstrap only
 * reads and also answers a guest. Every other action needs a login and edits a local copy of the
 * user, which is written back with its points only at the end, so a fail() thrown earlier leaves
 * the user's record as it was. Opening a case subtracts each reward's chance from a roll in [0,
 * 100). The starter chances sum to 95 and the elite ones to 90, so the remaining rolls pay back
 * half the case price in points.
 */
package ru.ralrarex.stub

import kotlin.random.Random
import kotlinx.serialization.json.JsonElement
import ru.ralrarex.app.data.CaseItem
import ru.ralrarex.app.data.CaseReward
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.MarketItem
import ru.ralrarex.app.data.MarketListing
import ru.ralrarex.app.data.Rarity
import ru.ralrarex.app.data.SkinCatalogItem

/** Магазин стенд-ина: каталог, кейсы, инвентари и лоты игроков; поинты списываются здесь. */
internal class StubMarket(private val s: StubServer) {
    val rarities = linkedMapOf(
        "base" to Rarity("Base Grade", "BASE", "#b0c3d9"), "mil-spec" to Rarity("Mil-Spec", "MIL", "#4b69ff"),
        "covert" to Rarity("Covert", "COV", "#eb4b4b"), "legendary" to Rarity("Legendary", "LEG", "#d32ce6"),
        "unique" to Rarity("Unique", "UNQ", "#e4ae39"),
    )
    val catalog = listOf(
        SkinCatalogItem("glock-fog", "Glock | Туман", "Glock", "base", price = 20, botPrice = 10),
        SkinCatalogItem("ak-slate", "AK | Сланец", "AK", "mil-spec", price = 60, botPrice = 35),
        SkinCatalogItem("awp-storm", "AWP | Гроза", "AWP", "covert", price = 180, botPrice = 110),
        SkinCatalogItem("knife-aurora", "Нож | Аврора", "Нож", "legendary", price = 400, botPrice = 250),
        SkinCatalogItem("deagle-crown", "Deagle | Корона", "Deagle", "unique", price = 800, botPrice = 500),
    ).associateBy { it.id }.mapValues { (_, it) -> rarities.getValue(it.rarity).let { r -> it.copy(rarityName = r.name, rarityShort = r.short, rarityColor = r.color) } }.toMutableMap()
    val cases = linkedMapOf(
        "starter" to CaseItem("Стартовый кейс", "Для начала", 50, rewards = listOf(CaseReward("glock-fog", 60.0), CaseReward("ak-slate", 25.0), CaseReward("awp-storm", 10.0))),
        "elite" to CaseItem("Элитный кейс", "Редкие скины", 200, rewards = listOf(CaseReward("awp-storm", 50.0), CaseReward("knife-aurora", 30.0), CaseReward("deagle-crown", 10.0))),
    )
    val inventory = mutableMapOf<String, MutableList<MarketItem>>()
    val listings = mutableListOf<MarketListing>()
    val drops = mutableListOf<MarketItem>()
    private val wears = listOf("Прямо с завода", "Немного поношенное", "После полевых испытаний", "Поношенное", "Закалённое в боях")

    fun handle(c: StubServer.Call, action: String): JsonElement = with(s) {
        if (action == "bootstrap") {
            val me = viewer(c)
            val u = users[me.orEmpty()]
            val b = MarketBootstrap(ok = true, userId = me.orEmpty(), username = u?.username.orEmpty(), points = u?.points ?: 0,
                inventory = inventory[me.orEmpty()].orEmpty(), market = listings, drops = drops.takeLast(10).reversed(),
                catalog = catalog, rarities = rarities, cases = cases, premiumUntil = u?.premiumUntil, vipUntil = u?.vipUntil)
            return enc(b)
        }
        val me = me(c)
        val p = c.body
        var u = user(me)
        val inv = inventory.getOrPut(me) { mutableListOf() }
        fun spend(price: Int) {
            if (u.points < price) fail(400, "Недостаточно поинтов: нужно $price")
            u = u.copy(points = u.points - price, pointsUpdatedAt = now())
        }
        fun item(id: String) = inv.firstOrNull { it.id == id } ?: fail(404, "Скин не найден в инвентаре")
        fun listed(item: MarketItem) = listings.any { it.inventoryId == item.id }
        fun newItem(skin: SkinCatalogItem, tier: Int?): MarketItem {
            val t = (tier ?: Random.nextInt(wears.size)).coerceIn(wears.indices)
            val float = skin.floatMin + (skin.floatMax - skin.floatMin) * (t + Random.nextDouble()) / wears.size
            return MarketItem(newId("i"), skin.id, float, wears[t], skin.botPrice, now(), skin.price, skin = skin)
        }
        var reward: JsonElement? = null
        when (action) {
            "buy-skin" -> {
                val skin = catalog[p.str("skinId")] ?: fail(404, "Нет такого скина")
                spend(skin.price)
                inv += newItem(skin, p.str("tier").toIntOrNull())
            }
            "sell-skin-bot", "sell_skin" -> {
                val item = item(p.str("instanceId", "inventoryId"))
                if (listed(item)) fail(400, "Скин выставлен на рынок")
                inv -= item
                u = u.copy(points = u.points + item.botPrice, pointsUpdatedAt = now())
            }
            "list-skin", "list_skin" -> {
                val item = item(p.str("instanceId", "inventoryId"))
                if (listed(item)) fail(400, "Скин уже на рынке")
                val price = p.str("price").toIntOrNull()?.takeIf { it > 0 } ?: catalog[item.skinId]?.price ?: item.price
                listings += MarketListing(newId("l"), item.id, item.skinId, price, me, u.username, item.float, item.wear, item.botPrice, now(), item.skin)
            }
            "buy-listing" -> {
                val l = listings.firstOrNull { it.id == p.str("listingId") } ?: fail(404, "Лот не найден")
                if (l.sellerId == me) fail(400, "Это ваш лот")
                val sellerInv = inventory[l.sellerId]
                val item = sellerInv?.firstOrNull { it.id == l.inventoryId } ?: fail(404, "Лот не найден")
                spend(l.price)
                sellerInv.remove(item)
                inv += item.copy(acquiredAt = now())
                listings -= l
                users[l.sellerId]?.let { seller -> users[seller.id] = seller.copy(points = seller.points + l.price, pointsUpdatedAt = now()) }
            }
            "buy-privilege" -> {
                val role = p.str("role")
                spend(when (role) { "premium" -> 100; "vip" -> 250; else -> fail(400, "Нет такой привилегии") })
                val until = { old: Long? -> maxOf(old ?: 0L, now()) + 30L * 24 * 60 * 60 * 1000 }
                u = if (role == "premium") u.copy(role = role, premiumUntil = until(u.premiumUntil)) else u.copy(role = role, vipUntil = until(u.vipUntil))
            }
            "open_case" -> {
                val case = cases[p.str("caseId")] ?: fail(404, "Кейс не найден")
                spend(case.price)
                var roll = Random.nextDouble(100.0)
                val skin = case.rewards.firstOrNull { roll -= it.chance; roll < 0 }?.let { catalog[it.skin] }
                reward = if (skin != null) {
                    val item = newItem(skin, null)
                    inv += item
                    drops += item.copy(sellerId = me, sellerName = u.username)
                    obj("type" to "skin", "skin" to enc(skin), "points" to 0)
                } else {
                    u = u.copy(points = u.points + case.price / 2)
                    obj("type" to "points", "points" to case.price / 2)
                }
            }
            else -> fail(404, "Неизвестное действие")
        }
        users[me] = u
        ok("points" to u.points, "reward" to reward)
    }
}
