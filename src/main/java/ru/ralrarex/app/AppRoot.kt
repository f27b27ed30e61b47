package ru.ralrarex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import ru.ralrarex.app.ui.screens.AuthScreen

/**
 * Root of the app: the sign-in gate (consent, sign-in, guest choice) until there is a user or the
 * guest choice, then the main navigation. A guarded action of a guest (onNeedAuth) and a logout
 * bring the gate back; an expired session brings it back with its notice.
 */
@Composable
fun AppRoot(vm: AppViewModel = viewModel()) {
    val user = vm.currentUser.collectAsState()
    val authNotice by vm.authNotice.collectAsState()
    // One instance for the whole root; see AppRootGuestBrowsingState.
    val guestBrowsing = remember(calculation = AppRootGuestBrowsingState)
    val scope = rememberCoroutineScope()

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) AppRuntime.setForeground(true)
            if (event == Lifecycle.Event.ON_STOP) AppRuntime.setForeground(false)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        AppRootObserverDisposable(lifecycleOwner, observer)
    }
    // The stored token, if any, is checked by the first load: a valid one signs the user in.
    LaunchedEffect(Unit) { vm.refresh() }

    if (user.value == null && !guestBrowsing.value) {
        AuthScreen(
            vm,
            notice = authNotice,
            onContinueAsGuest = {
                guestBrowsing.value = true
                vm.consumeAuthNotice()
                scope.launch { vm.refreshGuest() }
            },
            onAuthenticated = { guestBrowsing.value = false },
        )
    } else {
        MainNav(
            vm = vm,
            user = user,
            onNeedAuth = { guestBrowsing.value = false },
            onLogout = { vm.logoutAndRefresh() },
        )
    }
}
