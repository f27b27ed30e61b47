/*
 * Draws the top of a profile screen as one lazy-list item. It stacks three layers: a full-width
 * banner image or gradient, a darkening overlay, and a centred column holding the avatar tile,
 * username, status badges, join date, presence, privilege line and bio. All data arrives through
 * parameters, and the function keeps no state of its own; it only reads meDelegate's current value
 * while composing. The badge row and the privilege line both depend on whether premiumActive and
 * vipActive are non-null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.formatDate
import ru.ralrarex.app.ui.components.presenceText
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

// Header item of the profile list: banner, avatar, badges, privileges and bio.
@Composable
internal fun LazyItemScope.ProfileHeaderItem(
    target: User,
    premiumActive: Long?,
    vipActive: Long?,
    isMe: Boolean,
    meDelegate: State<User?>,
) {
    // A null banner becomes an empty string, so the blank check below falls through to the
    // gradient.
    val banner = target.banner ?: ""
    // The banner spans the full screen width, shifted over the list's content padding.
    Box(Modifier.width(LocalConfiguration.current.screenWidthDp.dp).offset(x = (-16).dp, y = (-14).dp)) {
        // isNotBlank also sends a whitespace-only banner value to the gradient path.
        if (banner.isNotBlank()) {
            AsyncImage(resolveUrl(banner), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.matchParentSize())
        } else {
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF15151F),
                                FmbColors.accentSoft,
                            ),
                        ),
                    ),
            )
        }
        // This overlay is drawn after the banner. It runs from a faint tint at the top to a
        // near-opaque dark one at the bottom, so the column's text stays readable over any
        // picture.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0x33000000),
                            Color(0xF008080C),
                        ),
                    ),
                ),
        )
        // The Column is the only child without matchParentSize, so it sets the Box's height. The
        // banner layers stretch to whatever height the header content needs.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 26.dp, end = 14.dp, bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Modifier order matters here: a bg fill, then 3dp of padding, then an accent fill.
            // The result is a 3dp bg-coloured frame around an accent square, and the avatar is
            // drawn inside the padded area.
            Box(
                Modifier.size(104.dp).background(FmbColors.bg).padding(3.dp).background(FmbColors.accent),
                contentAlignment = Alignment.Center,
            ) {
                // When isImageAvatarValue accepts the avatar string it is loaded as an image;
                // otherwise the string itself is shown as text.
                if (isImageAvatarValue(target.avatar)) {
                    AsyncImage(resolveUrl(target.avatar), contentDescription = target.username, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                } else {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // A blank avatar falls back to the username, and the second take(2) caps a
                        // non-blank avatar too. For example, avatar "" with username "neo" shows
                        // "NE", and avatar "abc" shows "AB".
                        Text(target.avatar.ifBlank { target.username.take(2) }.take(2).uppercase(), color = Color(0xFF08080C), fontSize = 32.sp, fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily)
                    }
                }
                // The border is drawn last so it sits over the image. A null border colour becomes
                // "#ffffff". A string that parseColor rejects throws, and runCatching turns that
                // into white.
                Box(Modifier.matchParentSize().border(3.dp, runCatching { Color(android.graphics.Color.parseColor(target.avatarBorderColor ?: "#ffffff")) }.getOrDefault(Color.White)))
            }
            Spacer(Modifier.height(12.dp))
            Text(target.username.uppercase(), color = FmbColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily, textAlign = TextAlign.Center, lineHeight = 28.sp)
            Spacer(Modifier.height(8.dp))
            // Badges keep this fixed order. The ID and email badges always appear; the other four
            // appear only when their condition holds.
            Row(Modifier.padding(horizontal = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                if (target.isAdmin) ProfileBadge("АДМИН", FmbColors.accent)
                if (target.isModerator) ProfileBadge("МОДЕРАТОР", FmbColors.accent)
                if (premiumActive != null) ProfileBadge("PREMIUM", Color(0xFFFFD24A))
                if (vipActive != null) ProfileBadge("VIP", Color(0xFFFF7AD9))
                // A null or blank generatedId shows "нет ID" instead.
                ProfileBadge(target.generatedId?.takeIf { it.isNotBlank() } ?: "нет ID", FmbColors.muted)
                ProfileBadge(if (target.emailVerified) "подтверждён" else "не подтверждён", if (target.emailVerified) FmbColors.green else FmbColors.red)
            }
            Spacer(Modifier.height(7.dp))
            Row(Modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                ProfileMeta(Icons.Default.CalendarMonth, "с " + formatDate(target.createdAt))
                // presenceText receives the viewer's id, or null when meDelegate holds no user.
                ProfileMeta(Icons.Default.Verified, presenceText(target, meDelegate.value?.id))
            }
            Spacer(Modifier.height(6.dp))
            // When both privileges are non-null, PREMIUM wins over VIP. The text and the colour
            // below use the same precedence.
            Text(
                if (premiumActive != null) "Привилегия PREMIUM до ${formatDate(premiumActive)}" else if (vipActive != null) "Привилегия VIP до ${formatDate(vipActive)}" else "Активных привилегий нет",
                color = if (premiumActive != null) Color(0xFFFFD24A) else if (vipActive != null) Color(0xFFFF7AD9) else FmbColors.dim,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(11.dp))
            // The own-profile hint replaces a blank bio only when isMe is true. The colour depends
            // on the bio alone, so both placeholders render muted.
            val bioText = if (target.bio.isNotBlank()) target.bio else if (isMe) "Это ваш профиль. Добавьте описание!" else "Без описания"
            Text(
                bioText,
                color = if (target.bio.isNotBlank()) FmbColors.text else FmbColors.muted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.fillMaxWidth().background(Color(0x40000000)).border(0.5.dp, FmbColors.border).padding(12.dp),
            )
        }
    }
}
