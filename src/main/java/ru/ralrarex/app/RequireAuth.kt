package ru.ralrarex.app

import androidx.compose.runtime.State
import ru.ralrarex.app.data.User

/**
 * Runs action for a signed-in user; a guest gets onNeedAuth (the sign-in screen) instead. The state
 * is read at call time.
 */
internal fun requireAuth(onNeedAuth: () -> Unit, user: State<User?>, action: () -> Unit) {
    if (user.value == null) onNeedAuth() else action()
}
