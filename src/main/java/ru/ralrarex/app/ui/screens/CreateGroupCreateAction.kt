/*
 * Click handler that validates the group form and then starts creation. It checks the trimmed name
 * first, then the member selection, and writes the first failing message to the error state. Only
 * when both checks pass does it set busy and launch vm.createGroup in the given scope.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel

private class CreateGroupCreateAction(
    private val scope: CoroutineScope,
    private val name: MutableState<String>,
    private val error: MutableState<String>,
    private val selected: MutableState<Set<String>>,
    private val busy: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val onCreated: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A name such as " a " trims to one character and is rejected.
        if (createGroupName(name).trim().length < 2) {
            setCreateGroupError(error, "Введи название группы")
        } else if (createGroupSelected(selected).isEmpty()) {
            setCreateGroupError(error, "Выбери хотя бы одного участника")
        } else {
            setCreateGroupBusy(busy, true); scope.launch {
            // Busy is cleared before the result branches, so it resets on both success and
            // failure; a null failure message falls back to fixed text.
            val result = vm.createGroup(createGroupName(name).trim(), createGroupSelected(selected).toList()); setCreateGroupBusy(busy, false); result.onSuccess { onCreated(it) }.onFailure { setCreateGroupError(error, it.message ?: "Не удалось создать группу") }
        }
        }
    }
}
