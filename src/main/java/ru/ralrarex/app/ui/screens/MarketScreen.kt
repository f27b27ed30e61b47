/*
 * Builds the market screen: a single scrolling list with a header, two privilege cards, a tab row,
 * and then the catalog, the cases with inventory, or the player listings, depending on the chosen
 * tab. `MarketScreen` keeps all screen state in local Compose state and loads a `MarketBootstrap`
 * snapshot through `reload` when it first appears. Every purchase or sale goes through `action`,
 * which calls `vm.marketAction` and reloads the snapshot only when the call succeeds. Privilege
 * purchases and case openings each go through their own confirmation dialog before a request is
 * sent, and `describeReward` turns the JSON returned by a case opening into the text of the result
 * dialog. The smaller composables below only draw the data they are given and pass taps back
 * through callbacks.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.CaseItem
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.MarketListing
import ru.ralrarex.app.data.SkinCatalogItem
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbTab
import ru.ralrarex.app.ui.components.formatDate
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/**
 * Draws the whole screen and the four dialogs that state can open: the disclaimer, the privilege
 * purchase, the case confirmation and the case reward. Every state value uses `remember` rather
 * than `rememberSaveable`, so all of it, including the loaded store and the chosen tab, resets
 * after a configuration change or when the screen leaves composition.
 */
@Composable
fun MarketScreen(vm: AppViewModel) {
    // Points and role are read from this flow, not from the market snapshot, so the balance
    // updates whenever the view model publishes a new user.
    val user by vm.currentUser.collectAsState()
    // Coroutines launched from click handlers are tied to this composition and are cancelled when
    // the screen leaves it.
    val scope = rememberCoroutineScope()

    var tab by remember { mutableStateOf(MarketTab.CATALOG) }
    // The last snapshot that loaded. It stays null until the first `reload` succeeds, and a later
    // failed reload keeps the old value.
    var store by remember { mutableStateOf<MarketBootstrap?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    // Rarity filter for the catalog tab. "all" disables filtering, and every other value is
    // compared with `SkinCatalogItem.rarity`.
    var rarity by remember { mutableStateOf("all") }
    // How many filtered catalog skins are shown. It grows in steps of 48 and goes back to 48
    // whenever the rarity filter changes.
    var visibleCount by remember { mutableStateOf(48) }
    var caseToOpen by remember { mutableStateOf<CaseItem?>(null) }
    var caseReward by remember { mutableStateOf<String?>(null) }
    // Id of the case whose open request is in flight, or blank when none is. The confirm button
    // uses it to refuse a second request.
    var caseOpeningId by remember { mutableStateOf("") }
    // Role string of the privilege whose dialog is open: "premium", "vip", or null when the dialog
    // is closed.
    var privilegeToBuy by remember { mutableStateOf<String?>(null) }
    // The disclaimer appears only while the settings flag is false, and closing it in either way
    // sets the flag.
    var showDisclaimer by remember { mutableStateOf(!vm.settings.marketDisclaimerSeen) }

    // Sets `loading`, suspends on `vm.loadMarket()`, then either stores the snapshot and clears
    // `error`, or keeps the old snapshot and shows the failure message. Any message-less exception
    // is shown as "Ошибка".
    suspend fun reload() {
        loading = true
        val result = vm.loadMarket()
        loading = false
        result.fold(
            onSuccess = { store = it; error = "" },
            onFailure = { error = it.message ?: "Ошибка" }
        )
    }

    // Sends one market request without blocking composition. On success it shows `okMessage` and
    // then awaits `reload`, which is allowed here because `fold` is inline. On failure it shows
    // the exception message and leaves the snapshot as it was. Calls are not serialised, so two
    // quick taps send two requests.
    fun action(
        type: String,
        extra: Map<String, String>,
        okMessage: String = "Готово"
    ) {
        scope.launch {
            vm.marketAction(type, extra).fold(
                onSuccess = { message = okMessage; reload() },
                onFailure = { message = it.message ?: "Ошибка" }
            )
        }
    }

    // The `Unit` key makes the first load run once when the screen enters composition and never
    // rerun on recomposition.
    LaunchedEffect(Unit) { reload() }

    if (showDisclaimer) {
        AlertDialog(
            onDismissRequest = {
                showDisclaimer = false
                vm.settings.marketDisclaimerSeen = true
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDisclaimer = false
                        vm.settings.marketDisclaimerSeen = true
                    }
                ) {
                    Text("ПОНЯТНО")
                }
            },
            title = {
                Text(
                    "Легальность",
                    color = FmbColors.text,
                    style = MaterialTheme.typography.titleSmall
                )
            },
            text = {
                Text(
                    "Внутриигровые предметы приобретаются только за внутриигровые поинты. Реальные деньги здесь не принимаются.",
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodySmall
                )
            },
            containerColor = FmbColors.panel
        )
    }

    // The price is fixed on the client: 100 for "premium" and 250 for any other role. The same
    // numbers are hard-coded in the two `PrivilegeCard` calls below.
    privilegeToBuy?.let { role ->
        val price = if (role == "premium") 100 else 250
        val label = if (role == "premium") "PREMIUM" else "VIP"
        AlertDialog(
            onDismissRequest = { privilegeToBuy = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        if ((user?.points ?: 0) < price) {
                            // The balance check runs before any request. For example, with 120
                            // points and VIP at 250, only this message is set and nothing is sent.
                            // A missing user counts as 0 points.
                            message = "Недостаточно поинтов. Нужно $price"
                        } else {
                            // On success only the message changes; the store snapshot is not
                            // reloaded by this branch. The dialog closes at once, before the
                            // request finishes.
                            scope.launch {
                                vm.marketAction("buy-privilege", mapOf("role" to role)).fold(
                                    onSuccess = { message = "$label активирован на 30 дней" },
                                    onFailure = { message = it.message ?: "Ошибка" }
                                )
                            }
                        }
                        privilegeToBuy = null
                    }
                ) {
                    Text("КУПИТЬ")
                }
            },
            dismissButton = {
                TextButton(onClick = { privilegeToBuy = null }) {
                    Text("ОТМЕНА")
                }
            },
            title = {
                Text(
                    "Купить $label",
                    color = FmbColors.text,
                    style = MaterialTheme.typography.titleSmall
                )
            },
            text = {
                Text(
                    "Стоимость: $price поинтов. У тебя: ${user?.points ?: 0}. Привилегия активируется на 30 дней.",
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodySmall
                )
            },
            containerColor = FmbColors.panel
        )
    }

    // The dialogs above and below are separate windows, so their place in the composition does not
    // affect where they appear.
    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            // Each block is a separate lazy item, so the header, the privilege cards and the tab
            // row scroll away together with the tab content.
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // With no user it is "user", so neither privilege shows as active.
                val activeRole = user?.role ?: "user"

                item {
                    // The inventory and market counts fall back to 0 until a snapshot has loaded.
                    // The case button only switches tabs and does not open anything.
                    MarketHero(
                        points = user?.points ?: 0,
                        inventory = store?.inventory?.size ?: 0,
                        market = store?.listings?.size ?: 0,
                        onOpenCase = { tab = MarketTab.CASES }
                    )
                }

                item {
                    val until = store?.premiumUntil
                    // `activeUntil` is passed only when the user's role matches this card.
                    // `PrivilegeCard` then also checks that the time has not passed, so a future
                    // date alone does not mark the card active.
                    PrivilegeCard(
                        title = "PREMIUM",
                        pricePts = 100,
                        color = FmbColors.gold,
                        activeUntil = until?.takeIf { activeRole == "premium" },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        onBuy = { privilegeToBuy = "premium" }
                    )
                }

                item {
                    val until = store?.vipUntil
                    PrivilegeCard(
                        title = "VIP",
                        pricePts = 250,
                        color = FmbColors.accent,
                        activeUntil = until?.takeIf { activeRole == "vip" },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        onBuy = { privilegeToBuy = "vip" }
                    )
                }

                item {
                    // The tab row scrolls horizontally, so labels that do not fit the width stay
                    // reachable.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        MarketTab.entries.forEach { item ->
                            FmbTab(
                                label = item.labelRu,
                                tag = item.tagEn,
                                active = item == tab,
                                onClick = { tab = item }
                            )
                        }
                    }
                }

                // The last result of an action stays visible until another action replaces it.
                // Nothing clears it automatically.
                if (message.isNotEmpty()) {
                    item {
                        Text(
                            message,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                            color = FmbColors.muted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                // The spinner is shown next to the old content during a reload, not instead of it.
                if (loading) {
                    item {
                        Row(
                            Modifier
                                .padding(20.dp)
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = FmbColors.accent,
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                "Загружаем базу...",
                                color = FmbColors.muted,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }

                // A load error is shown above whatever snapshot is already loaded, so stale data
                // and the error can appear together.
                if (error.isNotEmpty()) {
                    item {
                        FmbCard(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                            Text(error, color = FmbColors.danger)
                        }
                    }
                }

                // Copying the delegated `store` into a local `val` lets the null checks below
                // smart-cast `market`. A delegated `var` cannot be smart-cast.
                val market = store
                // Any tab not handled here renders nothing below the shared header.
                when (tab) {
                    MarketTab.CATALOG -> {
                        if (market != null) {
                            item {
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 6.dp)
                                        .horizontalScroll(rememberScrollState()),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    // These values must match `SkinCatalogItem.rarity` exactly.
                                    // Every value not listed earlier in the label `when` is
                                    // labelled "УНИКАЛ".
                                    listOf("all", "base", "mil-spec", "covert", "legendary", "unique").forEach { value ->
                                        FmbTab(
                                            label = when (value) {
                                                "all" -> "ВСЕ"
                                                "base" -> "БАЗА"
                                                "mil-spec" -> "MIL-SPEC"
                                                "covert" -> "COVERT"
                                                "legendary" -> "ЛЕГЕНДА"
                                                else -> "УНИКАЛ"
                                            },
                                            active = rarity == value,
                                            onClick = {
                                                rarity = value
                                                visibleCount = 48
                                            }
                                        )
                                    }
                                }
                            }

                            // The filter is recomputed on every recomposition of the list content.
                            // With "all", every catalog skin passes.
                            val filtered = market.skinCatalog.filter {
                                rarity == "all" || it.rarity == rarity
                            }

                            // Catalog skins are shown two per row. Each row's key joins its ids,
                            // for example "a,b", or just "a" for a last odd row. Lazy list keys
                            // must be unique, so this relies on catalog ids being unique.
                            items(
                                filtered.take(visibleCount).chunked(2),
                                key = { row -> row.joinToString(",") { it.id } }
                            ) { pair ->
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 4.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Buying sends the skin's tier as a string together with its
                                    // id. The success message names the skin.
                                    pair.forEach { item ->
                                        SkinCard(
                                            skin = item,
                                            rarityName = when (item.rarity) {
                                                "base" -> "BASE GRADE"
                                                "mil-spec" -> "MIL-SPEC"
                                                "covert" -> "COVERT"
                                                "legendary" -> "LEGENDARY"
                                                "unique" -> "UNIQUE"
                                                else -> item.rarity
                                            },
                                            modifier = Modifier.weight(1f),
                                            onBuy = {
                                                action(
                                                    "buy-skin",
                                                    mapOf(
                                                        "tier" to item.tier.toString(),
                                                        "skinId" to item.id
                                                    ),
                                                    "${item.name} добавлен в инвентарь"
                                                )
                                            }
                                        )
                                    }

                                    // A lone last card gets an empty weighted partner so it keeps
                                    // half the width instead of stretching across the row.
                                    if (pair.size == 1) {
                                        Spacer(Modifier.weight(1f))
                                    }
                                }
                            }

                            // For example, 100 filtered skins show 48, then 96, then all 100 after
                            // the second tap, at which point `visibleCount` reaches 144 and this
                            // button disappears.
                            if (visibleCount < filtered.size) {
                                item {
                                    Box(
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 16.dp, vertical = 8.dp)
                                            .border(1.dp, FmbColors.borderHover)
                                            .clickable {
                                                visibleCount += 48
                                            }
                                            .padding(12.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            "ПОКАЗАТЬ ЕЩЁ 48",
                                            color = FmbColors.accent,
                                            style = MaterialTheme.typography.labelMedium
                                        )
                                    }
                                }
                            }
                        }
                    }

                    MarketTab.CASES -> {
                        if (market != null) {
                            // Tapping a case only selects it for the confirmation dialog; nothing
                            // is sent yet. Case ids and the inventory ids used below share this
                            // list's key space, so they must not coincide.
                            items(market.marketCases, key = { it.id }) { item ->
                                CaseRow(item) {
                                    caseToOpen = item
                                }
                            }

                            if (market.marketCases.isEmpty()) {
                                item {
                                    FmbEmpty("Кейсы ещё не созданы.")
                                }
                            }

                            // Inventory entries whose own id is in `playerListingSkinIds` are
                            // treated as already on the market and are hidden from the list and
                            // from the count.
                            val owned = market.inventory.filterNot {
                                it.id in market.playerListingSkinIds
                            }

                            item {
                                Text(
                                    "ИНВЕНТАРЬ · ${owned.size}",
                                    modifier = Modifier.padding(16.dp, 14.dp, 16.dp, 6.dp),
                                    color = FmbColors.muted,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            }

                            if (owned.isEmpty()) {
                                item {
                                    Text(
                                        "Пусто. Открой кейс.",
                                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                                        color = FmbColors.muted,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            } else {
                                // `id` is the inventory entry's own id and is what sale requests
                                // send as "instanceId". `skinId` points into the catalog.
                                items(owned, key = { it.id }) { inventorySkin ->
                                    val catalogItem = market.skinCatalog.firstOrNull {
                                        it.id == inventorySkin.skinId
                                    }
                                    // When the catalog has no entry for this `skinId`, the
                                    // displayed bot price falls back to 80. This number is only
                                    // shown; the sale request does not send it.
                                    val price = catalogItem?.botPrice ?: 80

                                    FmbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Column(Modifier.weight(1f)) {
                                                Text(
                                                    catalogItem?.name ?: inventorySkin.skinId,
                                                    color = FmbColors.text,
                                                    style = MaterialTheme.typography.titleSmall
                                                )
                                                Text(
                                                    "${inventorySkin.wear} · продажа ${price}P",
                                                    color = FmbColors.muted,
                                                    style = MaterialTheme.typography.labelSmall
                                                )
                                            }

                                            // Both buttons go through `action`, so the list
                                            // refreshes only after the server accepts the request.
                                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                                FmbButton(
                                                    text = "ПРОДАТЬ БОТУ",
                                                    onClick = {
                                                        action(
                                                            "sell-skin-bot",
                                                            mapOf("instanceId" to inventorySkin.id),
                                                            "Скин продан боту"
                                                        )
                                                    },
                                                    small = true
                                                )

                                                FmbButton(
                                                    text = "НА РЫНОК",
                                                    onClick = {
                                                        action(
                                                            "list-skin",
                                                            mapOf("instanceId" to inventorySkin.id),
                                                            "Скин выставлен на рынок"
                                                        )
                                                    },
                                                    small = true,
                                                    outlined = true
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    MarketTab.MARKET -> {
                        if (market != null) {
                            // An empty listings list shows a placeholder. The list itself appears
                            // only when a snapshot has loaded.
                            if (market.listings.isEmpty()) {
                                item {
                                    FmbEmpty("Пользовательских скинов на рынке пока нет.")
                                }
                            } else {
                                // The purchase request carries only the listing id. The price
                                // shown comes from the snapshot.
                                items(market.listings, key = { it.id }) { listing ->
                                    MarketRow(listing) {
                                        action(
                                            "buy-listing",
                                            mapOf("listingId" to listing.id),
                                            "Покупка завершена"
                                        )
                                    }
                                }
                            }
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    // The confirm button reads `caseToOpen` again instead of using `item`, and only acts while
    // `caseOpeningId` is blank. This keeps repeated taps from sending duplicate open requests.
    caseToOpen?.let { item ->
        AlertDialog(
            onDismissRequest = { caseToOpen = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        caseToOpen?.takeIf { caseOpeningId.isBlank() }?.let { target ->
                            // Marks which case is being opened for the length of the request; a
                            // second tap meanwhile sends nothing.
                            caseOpeningId = target.id
                            // On success, the reward dialog is set and the confirmation closes
                            // before the reload is awaited. On failure, the confirmation closes
                            // and the error appears in the message line.
                            scope.launch {
                                vm.marketActionRaw("open_case", mapOf("caseId" to target.id)).fold(
                                    onSuccess = { res ->
                                        caseReward = describeReward(res)
                                        caseToOpen = null
                                        reload()
                                    },
                                    onFailure = {
                                        message = it.message ?: "Ошибка"
                                        caseToOpen = null
                                    }
                                )
                                // This runs only after the whole `fold` finishes, including the
                                // reload on success, so the guard stays set until the refreshed
                                // data is in.
                                caseOpeningId = ""
                            }
                        }
                    }
                ) {
                    Text("ОТКРЫТЬ")
                }
            },
            dismissButton = {
                TextButton(onClick = { caseToOpen = null }) {
                    Text("ОТМЕНА")
                }
            },
            title = {
                Text("Открыть кейс?", color = FmbColors.text)
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The dialog body draws from `item`, which was captured when the dialog
                    // opened, so it keeps showing the case even while a request is running.
                    Text(
                        item.name,
                        color = FmbColors.text,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        item.subtitle,
                        color = FmbColors.muted,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        "Стоимость: ${item.price} поинтов",
                        color = FmbColors.gold,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            },
            containerColor = FmbColors.panel
        )
    }

    // The reward dialog is independent of the case dialog, so it can appear after the confirmation
    // has already closed.
    caseReward?.let { reward ->
        AlertDialog(
            onDismissRequest = { caseReward = null },
            confirmButton = {
                TextButton(onClick = { caseReward = null }) {
                    Text("ОК")
                }
            },
            title = {
                Text("Кейс открыт!", color = FmbColors.text)
            },
            text = {
                Text(reward, color = FmbColors.text)
            },
            containerColor = FmbColors.panel
        )
    }
}

/**
 * Turns the JSON returned by "open_case" into one line of text. A missing or non-object "reward"
 * gives the generic "Награда получена". Only the type "skin" is special; any other or missing type
 * is read as points. For example, {"reward":{"type":"points","points":50}} gives "Выпало 50
 * поинтов".
 */
internal fun describeReward(res: JsonObject): String {
    // `runCatching` covers both a missing key, which makes `!!` throw, and a value that is not an
    // object, which makes `jsonObject` throw.
    val reward = runCatching { res["reward"]!!.jsonObject }.getOrNull() ?: return "Награда получена"
    val type = reward["type"]?.jsonPrimitive?.contentOrNull.orEmpty()

    return if (type == "skin") {
        // A missing "skin" object or name gives "неизвестный" instead of an error.
        val name = runCatching {
            reward["skin"]!!.jsonObject["name"]?.jsonPrimitive?.contentOrNull
        }.getOrNull()
        "Выпал скин: ${name ?: "неизвестный"}"
    } else {
        // A missing or JSON null "points" value is shown as "0". The value is printed as the raw
        // string, without being parsed as a number.
        val points = reward["points"]?.jsonPrimitive?.contentOrNull ?: "0"
        "Выпало $points поинтов"
    }
}

/**
 * The static header block. It shows the three counts it is given and one button whose action the
 * caller decides.
 */
@Composable
internal fun MarketHero(
    points: Int,
    inventory: Int,
    market: Int,
    onOpenCase: () -> Unit
) {
    // The first `padding` comes before `background` and acts as an outer margin. The last one is
    // the inner padding inside the border.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(FmbColors.panel)
            .border(0.5.dp, FmbColors.border)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            "FMB MARKET · SKINS & ROLES",
            modifier = Modifier
                .background(FmbColors.accentSoft)
                .border(0.5.dp, FmbColors.borderHover)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = FmbColors.accent,
            style = MaterialTheme.typography.labelSmall
        )

        Text(
            "МАГАЗИН",
            color = FmbColors.text,
            fontSize = 28.sp,
            lineHeight = 30.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = spaceMonoFamily
        )

        Text(
            "СКИНЫ, РОЛИ, РЫНОК",
            color = FmbColors.accent,
            fontSize = 25.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = spaceMonoFamily
        )

        Text(
            "Покупай скины за поинты, открывай кейсы, продавай боту или другим игрокам.",
            color = FmbColors.muted,
            style = MaterialTheme.typography.bodyMedium
        )

        // Each stat has weight 1, so the three boxes split the row equally whatever their text
        // length.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            HeroStat("БАЛАНС", "$points PTS", Modifier.weight(1f))
            HeroStat("СКИНОВ", "$inventory", Modifier.weight(1f))
            HeroStat("НА РЫНКЕ", "$market", Modifier.weight(1f))
        }

        FmbButton(
            text = "Открыть кейс",
            onClick = onOpenCase,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * One card for a time-limited role. `activeUntil` is compared with `System.currentTimeMillis()`,
 * so it must be epoch milliseconds.
 */
@Composable
internal fun PrivilegeCard(
    title: String,
    pricePts: Int,
    color: androidx.compose.ui.graphics.Color,
    activeUntil: Long?,
    modifier: Modifier = Modifier,
    onBuy: () -> Unit
) {
    // Active means a timestamp was given and it is still in the future. A past timestamp shows the
    // card as buyable again.
    val isActive = activeUntil != null && (activeUntil ?: 0L) > System.currentTimeMillis()

    Column(
        modifier = modifier
            .background(FmbColors.panel)
            .border(0.5.dp, if (isActive) color else FmbColors.border)
            .padding(10.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            title,
            color = color,
            style = MaterialTheme.typography.titleSmall
        )

        // The active state shows the end date through `formatDate`; the inactive state shows the
        // price.
        Text(
            if (isActive) "Активна до ${formatDate(activeUntil ?: 0L)}" else "$pricePts поинтов",
            color = FmbColors.muted,
            style = MaterialTheme.typography.labelSmall
        )

        Spacer(Modifier.height(6.dp))

        // Only the inactive state gets a background and a click handler, so an active card cannot
        // start another purchase.
        Text(
            if (isActive) "АКТИВНА" else "КУПИТЬ НА 30 ДНЕЙ",
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (isActive) {
                        Modifier
                    } else {
                        Modifier
                            .background(FmbColors.panel2)
                            .clickable(onClick = onBuy)
                    }
                )
                .padding(vertical = 6.dp),
            color = if (isActive) FmbColors.dim else color,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * One labelled number in the header. The width comes from the caller's modifier.
 */
@Composable
private fun HeroStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier
            .border(0.5.dp, FmbColors.border)
            .padding(9.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            label,
            color = FmbColors.muted,
            style = MaterialTheme.typography.labelSmall
        )

        Text(
            value,
            modifier = Modifier.padding(top = 4.dp),
            color = FmbColors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = spaceMonoFamily
        )
    }
}

/**
 * Shows the remote image when there is one. Otherwise it shows the skin's text icon, or a default
 * emoji when there is no skin or no icon. The size is 58 dp in both cases so rows keep the same
 * height.
 */
@Composable
internal fun SkinIcon(skin: SkinCatalogItem?) {
    // A null skin makes `isNullOrBlank` true, which selects the fallback branch.
    if (!skin?.image.isNullOrBlank()) {
        AsyncImage(
            model = skin?.image,
            contentDescription = skin?.name,
            contentScale = ContentScale.Fit,
            modifier = Modifier.size(58.dp)
        )
    } else {
        Box(
            Modifier.size(58.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(skin?.icon ?: "🔫", fontSize = 26.sp)
        }
    }
}

/**
 * One catalog tile. The caller supplies the display name for the rarity, and the colour comes from
 * the skin's own hex string.
 */
@Composable
internal fun SkinCard(
    skin: SkinCatalogItem,
    rarityName: String,
    modifier: Modifier = Modifier,
    onBuy: () -> Unit
) {
    Column(
        modifier
            .background(FmbColors.panel)
            .border(0.5.dp, FmbColors.border)
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(72.dp)
                .background(FmbColors.panel2),
            contentAlignment = Alignment.Center
        ) {
            SkinIcon(skin)
        }

        // The fixed height plus two lines at most keeps both tiles in a row aligned, whether a
        // name takes one line or gets cut off.
        Text(
            skin.name,
            modifier = Modifier.height(32.dp),
            color = FmbColors.text,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        Text(
            rarityName,
            color = rarityColor(skin.rarityColor),
            style = MaterialTheme.typography.labelSmall
        )

        // The weighted spacer pushes the buy button to the right edge whatever the length of the
        // price text.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${skin.price} P",
                color = FmbColors.gold,
                style = MaterialTheme.typography.labelMedium
            )

            Spacer(Modifier.weight(1f))

            Text(
                "КУПИТЬ",
                modifier = Modifier
                    .border(0.5.dp, FmbColors.borderHover)
                    .clickable(onClick = onBuy)
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                color = FmbColors.accent,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * One case entry. A blank icon falls back to an emoji, and the tag badge appears only when the tag
 * is not blank.
 */
@Composable
internal fun CaseRow(
    case: CaseItem,
    onOpen: () -> Unit
) {
    FmbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                case.icon.ifBlank { "🎒" },
                fontSize = 34.sp
            )

            Spacer(Modifier.width(10.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    case.name,
                    color = FmbColors.text,
                    style = MaterialTheme.typography.titleMedium
                )

                Text(
                    case.subtitle,
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodySmall
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (case.tag.isNotBlank()) {
                        FmbBadge(case.tag, accent = true)
                    }
                    // This spacer is always there, so the price is indented even when there is no
                    // badge.
                    Spacer(Modifier.width(6.dp))

                    Text(
                        "${case.price} P",
                        color = FmbColors.gold,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }

            FmbButton(
                text = "Открыть",
                onClick = onOpen,
                small = true
            )
        }
    }
}

/**
 * One player listing. `listing.skin` can be null, in which case the icon falls back and the name
 * becomes the raw `skinId`.
 */
@Composable
internal fun MarketRow(
    listing: MarketListing,
    onBuy: () -> Unit
) {
    val item = listing.skin

    FmbCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SkinIcon(item)

            Spacer(Modifier.width(10.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    item?.name ?: listing.skinId,
                    color = FmbColors.text,
                    style = MaterialTheme.typography.titleSmall
                )

                Text(
                    "${listing.sellerName} · ${listing.wear}",
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "${listing.price} P",
                    color = FmbColors.gold,
                    style = MaterialTheme.typography.labelMedium
                )

                FmbButton(
                    text = "Купить",
                    onClick = onBuy,
                    small = true
                )
            }
        }
    }
}

/**
 * A null value is parsed as the grey "#888888". A string that `parseColor` cannot read throws, and
 * the catch falls back to the muted theme colour.
 */
private fun rarityColor(hex: String?): androidx.compose.ui.graphics.Color {
    return try {
        androidx.compose.ui.graphics.Color(
            android.graphics.Color.parseColor(hex ?: "#888888")
        )
    } catch (_: Throwable) {
        FmbColors.muted
    }
}
