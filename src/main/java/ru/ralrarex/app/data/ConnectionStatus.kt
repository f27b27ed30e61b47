package ru.ralrarex.app.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Состояние связи с сервером для баннера подключения. */
enum class ConnState { CONNECTING, ONLINE, OFFLINE }

/** Общий статус соединения: его меняют ServerManager и ServerSwitchInterceptor. */
object ConnectionStatus {
    private val _state = MutableStateFlow(ConnState.CONNECTING)
    val state: StateFlow<ConnState> = _state.asStateFlow()

    fun connecting() { _state.value = ConnState.CONNECTING }
    fun online() { _state.value = ConnState.ONLINE }
    fun offline() { _state.value = ConnState.OFFLINE }
}
