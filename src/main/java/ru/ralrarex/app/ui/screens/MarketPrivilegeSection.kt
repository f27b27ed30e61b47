/*
 * Renders the privileges block of a market list: a section header, then two equal-width cards side
 * by side, then a small gap. Each card gets its expiry field from the current user. Each card also
 * gets a click handler built around the same pendingRole state, so both cards feed one shared
 * slot.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbSectionHeader

/**
 * Reads the user through a State and keeps pendingRole writable; the same pendingRole instance
 * goes to both handlers.
 */
internal class MarketPrivilegeSection(
    private val me: State<User?>,
    private val pendingRole: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        FmbSectionHeader("Привилегии")
        // Each card's weight(1f) splits the width left after the 8 dp gap equally, and Top
        // alignment lines up cards of different heights at their tops.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Reading me.value here makes the section recompose when the user changes; a null user
            // passes null expiries to both cards. The unkeyed remember keeps one handler object
            // across recompositions.
            PrivilegeCard(
                "PREMIUM",
                100,
                Color(0xFFFFD24A),
                me.value?.premiumUntil,
                Modifier.weight(1f), remember { SetPendingRolePremium(pendingRole) })
            PrivilegeCard(
                "VIP",
                250,
                Color(0xFFFF7AD9),
                me.value?.vipUntil,
                Modifier.weight(1f), remember { SetPendingRoleVip(pendingRole) })
        }
        // Leaves 8 dp below the card row before the next list item.
        Spacer(Modifier.height(8.dp))
    }
}
