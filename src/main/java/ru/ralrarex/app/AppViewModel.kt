/*
 * Exposes the repository's observable holders to the UI and forwards user actions to it, with the
 * repository taken from the application object. Most methods are one-line suspend delegations, so
 * callers must run them inside a coroutine and handle whatever the repository returns. The lookup
 * helpers and files read the current state snapshot instead of calling the repository.
 * changePassword converts the repository's Result into a PasswordChangeResult. logoutAndRefresh is
 * the only method that starts its own coroutine, running three repository steps in a fixed order.
 */
package ru.ralrarex.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.PasswordChangeResult
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.ReplyTo
import ru.ralrarex.app.data.ServerError
import ru.ralrarex.app.data.SharedFile
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.data.User

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast throws ClassCastException if the process's Application is not FmbApp, so the
     * ViewModel can only be built inside that application. The internal visibility lets other code
     * in the module reach the repository directly.
     */
    internal val repo = (application as FmbApp).repository

    /**
     * Each holder is read from the repository once, when the ViewModel is constructed, and kept in
     * a val.
     */
    val currentUser = repo.currentUser
    val state = repo.state
    val loading = repo.loading
    val error = repo.error
    val authNotice = repo.authNotice
    val connection = repo.connection
    val server = repo.server
    val settings = repo.session

    /**
     * These lookups return null when no state has loaded yet or when no entry matches. post and
     * community return the first match if IDs repeat.
     */
    fun user(id: String): User? = state.value?.user(id)
    fun post(id: String): Post? = state.value?.posts?.firstOrNull { it.id == id }
    fun community(id: String): Community? = state.value?.communities?.firstOrNull { it.id == id }

    suspend fun refreshAfterServerChange() = repo.refreshAfterServerChange()
    suspend fun login(username: String, password: String) = repo.login(username, password)
    suspend fun signup(username: String, password: String) = repo.signup(username, password)
    /**
     * oldPassword and claimToken default to empty strings and are passed through unchanged.
     */
    suspend fun setPassword(userId: String, password: String, oldPassword: String = "", claimToken: String = "") =
        repo.setPassword(userId, password, oldPassword, claimToken)
    /**
     * Password change from settings. The server refuses a wrong current password with 403 (a 401
     * would end the session), which the dialog knows as 401; a failure without an HTTP answer is 0.
     */
    suspend fun changePassword(userId: String, oldPassword: String, newPassword: String): PasswordChangeResult =
        repo.setPassword(userId, newPassword, oldPassword).fold(
            { PasswordChangeResult(true, 200, "") },
            { e ->
                val code = (e as? ServerError)?.code ?: if (e is java.io.IOException) 0 else 200
                // Only 403 is remapped. A ServerError with 500 stays 500, and a null exception
                // message becomes an empty string.
                PasswordChangeResult(false, if (code == 403) 401 else code, e.message.orEmpty())
            },
        )
    suspend fun uploadVoice(dataUrl: String, duration: Int) = repo.uploadVoice(dataUrl, duration)
    suspend fun sendVerification(userId: String, email: String) = repo.sendVerification(userId, email)
    suspend fun verifyEmail(userId: String, code: String) = repo.verifyEmail(userId, code)
    suspend fun refresh() = repo.loadState()
    suspend fun refreshGuest() = repo.loadGuestState()
    suspend fun ping() = repo.ping()
    fun logout() = repo.logout()
    fun consumeAuthNotice() = repo.consumeAuthNotice()
    /**
     * The three calls run one after another in a coroutine tied to viewModelScope, so the guest
     * state loads only after the local session is cleared. Their results are ignored, and the work
     * is cancelled if the ViewModel is cleared.
     */
    fun logoutAndRefresh() {
        viewModelScope.launch {
            repo.logoutRemote()
            repo.logout()
            repo.loadGuestState()
        }
    }

    suspend fun createPost(title: String, content: String, media: List<MediaItem> = emptyList(), community: Community? = null) =
        repo.createPost(title, content, media, community)
    suspend fun editPost(postId: String, title: String, content: String, media: List<MediaItem>) =
        repo.editPost(postId, title, content, media)
    suspend fun deletePost(postId: String) = repo.deletePost(postId)
    suspend fun toggleLike(postId: String) = repo.toggleLike(postId)
    suspend fun toggleRepost(postId: String) = repo.toggleRepost(postId)
    suspend fun addComment(postId: String, content: String) = repo.addComment(postId, content)
    suspend fun deleteComment(postId: String, commentId: String) = repo.deleteComment(postId, commentId)

    /**
     * since defaults to 0 and a null peerId is passed through as is. waitMessages requires both
     * since and a version string.
     */
    suspend fun loadMessages(peerId: String?, since: Long = 0L) = repo.loadMessages(peerId, since)
    suspend fun waitMessages(peerId: String?, since: Long, version: String) = repo.waitMessages(peerId, since, version)
    /**
     * Every argument goes to the repository in the same order. Apart from toUserId and text, each
     * has a default, so plain text messages need only those two.
     */
    suspend fun sendMessage(
        toUserId: String,
        text: String,
        kind: String = "text",
        media: List<MediaItem> = emptyList(),
        sticker: Sticker? = null,
        replyTo: ReplyTo? = null,
        groupName: String? = null,
        members: List<String> = emptyList(),
        voiceUrl: String? = null,
        duration: Int? = null
    ) = repo.sendMessage(toUserId, text, kind, media, sticker, replyTo, groupName, members, voiceUrl, duration)
    suspend fun createGroup(name: String, memberIds: List<String>) = repo.createGroup(name, memberIds)
    suspend fun editMessage(messageId: String, text: String, media: List<MediaItem>) =
        repo.editMessage(messageId, text, media)
    suspend fun forwardMessages(messageIds: List<String>, targetPeerId: String, groupName: String? = null, members: List<String> = emptyList()) =
        repo.forwardMessages(messageIds, targetPeerId, groupName, members)
    suspend fun deleteMessage(messageId: String) = repo.deleteMessage(messageId)
    suspend fun addReaction(messageId: String, emoji: String) = repo.addReaction(messageId, emoji)
    /**
     * extra defaults to an empty list, which leaves the peer as the only input.
     */
    suspend fun markMessagesRead(peerId: String, extra: List<Message> = emptyList()) =
        repo.markMessagesRead(peerId, extra)
    suspend fun uploadVideo(dataUrl: String, duration: Int) = repo.uploadVideo(dataUrl, duration)
    suspend fun sendChatStatus(toUserId: String, type: String, active: Boolean) = repo.sendChatStatus(toUserId, type, active)

    suspend fun createCommunity(name: String, description: String, privacy: String) =
        repo.createCommunity(name, description, privacy)
    suspend fun saveCommunity(community: Community) = repo.saveCommunity(community)
    suspend fun deleteCommunity(communityId: String) = repo.deleteCommunity(communityId)

    suspend fun saveProfile(user: User) = repo.saveProfile(user)
    suspend fun saveHideOnline(hidden: Boolean) = repo.saveHideOnline(hidden)
    suspend fun addSharedFile(file: SharedFile) = repo.addSharedFile(file)
    /**
     * As a getter, files re-reads the state on each access. It yields an empty list while no state
     * is loaded.
     */
    val files get() = state.value?.sharedFiles ?: emptyList()
    suspend fun loadStickers() = repo.loadStickers()
    suspend fun saveStickers(stickers: List<Sticker>) = repo.saveStickers(stickers)
    suspend fun addStickersToMine(fromPack: List<Sticker>) = repo.addStickersToMine(fromPack)
    suspend fun saveMyStickers(stickers: List<Sticker>) = repo.saveMyStickers(stickers)
    suspend fun loadMarket() = repo.loadMarket()
    suspend fun loadMarketPublic() = repo.loadMarketPublic()
    /**
     * marketAction and marketActionRaw take the same arguments and differ only in which repository
     * method they reach; payload defaults to an empty map.
     */
    suspend fun marketAction(action: String, payload: Map<String, String> = emptyMap()) = repo.marketAction(action, payload)
    suspend fun marketActionRaw(action: String, payload: Map<String, String> = emptyMap()) = repo.marketActionRaw(action, payload)
    suspend fun loadTickets() = repo.loadTickets()
    suspend fun loadTicket(ticketId: String) = repo.loadTicket(ticketId)
    suspend fun createTicket(title: String, category: String, description: String) =
        repo.createTicket(title, category, description)
    suspend fun sendSupportMessage(ticketId: String, text: String) = repo.sendSupportMessage(ticketId, text)
    /**
     * reopen defaults to false, so a plain call passes false to the repository.
     */
    suspend fun closeTicket(ticketId: String, reopen: Boolean = false) = repo.closeTicket(ticketId, reopen)
    suspend fun loadMinecraft() = repo.loadMinecraft()
}
