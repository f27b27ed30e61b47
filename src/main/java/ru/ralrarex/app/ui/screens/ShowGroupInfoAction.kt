package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowGroupInfoAction(
    private val showGroupInfo: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only opens the group info; nothing here ever closes it.
     */
    override fun invoke() {
        showGroupInfo.value = true
    }
}
