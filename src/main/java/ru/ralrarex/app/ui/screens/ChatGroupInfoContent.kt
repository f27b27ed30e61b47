/*
 * Draws the group-info panel from state and lists owned by the caller, and hands each behavior to
 * a helper object. Typing goes through a QueryChangeHandler bound to groupNameDraft. The rename
 * button runs a GroupCreateAction built from peerId, messages, scope, the draft, me, vm,
 * showGroupInfo and error. The LazyColumn's items come from GroupMemberRows built on users and me.
 * The header count comes from members while the rows come from users, so the two lists are passed
 * separately.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Group-info panel content: an editable group name, a rename button, the member count and a member
 * list. The MutableState fields are written in place, so edits reach the caller's state directly.
 */
internal class ChatGroupInfoContent(
    private val groupNameDraft: MutableState<String>,
    private val members: List<String>,
    private val peerId: String,
    private val messages: List<Message>,
    private val scope: CoroutineScope,
    private val me: State<User>,
    private val vm: AppViewModel,
    private val showGroupInfo: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val users: List<User>,
) {
    /**
     * Reading groupNameDraft.value during composition subscribes this content to the draft, so
     * each keystroke the handler writes recomposes the field with the new text. The handler is
     * remembered with the state object as its key, so it survives recomposition and is rebuilt
     * only when a different MutableState is passed. The click action, by contrast, is constructed
     * again on every recomposition.
     */
    @Composable
    operator fun invoke() {
        // Children stack top to bottom with 6 dp gaps and left alignment. The member list is
        // capped at 300 dp tall, so with many users it scrolls inside that height instead of
        // growing the panel.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
            content = {
                val currentGroupNameDraft = groupNameDraft.value
                val onDraftChange = remember(groupNameDraft) { QueryChangeHandler(groupNameDraft) }
                val modifier = Modifier.fillMaxWidth()
                OutlinedTextField(
                    value = currentGroupNameDraft,
                    onValueChange = onDraftChange,
                    modifier = modifier,
                    enabled = true,
                    readOnly = false,
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                    shape = RoundedCornerShape(0.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = FmbColors.text,
                        unfocusedTextColor = FmbColors.text,
                        focusedContainerColor = FmbColors.panel2,
                        unfocusedContainerColor = FmbColors.panel2,
                        cursorColor = FmbColors.accent,
                        focusedBorderColor = FmbColors.accent,
                        unfocusedBorderColor = FmbColors.borderStrong,
                    ),
                    placeholder = { Text("Название группы", color = FmbColors.dim) },
                )
                TextButton(
                    onClick = GroupCreateAction(
                        peerId = peerId,
                        messages = messages,
                        scope = scope,
                        groupNameDraft = groupNameDraft,
                        me = me,
                        vm = vm,
                        showGroupInfo = showGroupInfo,
                        error = error,
                    ),
                    content = { Text("ПЕРЕИМЕНОВАТЬ", color = FmbColors.accent) },
                )
                Text("УЧАСТНИКИ · ${members.size}", color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
                LazyColumn(
                    modifier = Modifier.heightIn(max = 300.dp),
                    content = GroupMemberRows(
                        users = users,
                        me = me,
                    ),
                )
            },
        )
    }
}
