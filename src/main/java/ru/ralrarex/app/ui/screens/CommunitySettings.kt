/*
 * Edits a community's name, description and privacy in local copies of its values, then saves or
 * deletes it through click objects that share the busy flag and the error text. The three field
 * holders are keyed on community.id. They refill from the community when a different community is
 * shown, but not when the same community's data changes. Saving passes all three holders to
 * SaveCommunityClick. Deleting first sets confirmDelete to show a dialog, whose confirm button
 * runs DeleteCommunityClick with onBack.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbChip
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Admin settings: name, description and privacy are saved together; deleting asks first and goes
 * back (onBack) once the community is gone.
 */
@Composable
internal fun CommunitySettings(vm: AppViewModel, community: Community, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember(community.id) { mutableStateOf(community.name) }
    val description = remember(community.id) { mutableStateOf(community.description) }
    val privacy = remember(community.id) { mutableStateOf(community.privacy) }
    val busy = remember { mutableStateOf(false) }
    // An empty string means no error. The red line below appears only for non-blank text, so a
    // whitespace value also hides it.
    val error = remember { mutableStateOf("") }
    // Controls only whether the dialog is visible; the delete itself starts from the dialog's
    // confirm button.
    val confirmDelete = remember { mutableStateOf(false) }
    FmbCard {
        FmbTextField(name.value, NameChanged(name), "Название")
        Spacer(Modifier.height(8.dp))
        FmbTextField(description.value, DescriptionChanged(description), "Описание", singleLine = false, minLines = 3)
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Privacy is kept as the string "public" or "private". A chip shows as selected only
            // on an exact match, so any other stored value leaves both chips unselected.
            FmbChip("Публичное", privacy.value == "public", onClick = PrivacySelected(privacy, "public"))
            FmbChip("Приватное", privacy.value == "private", onClick = PrivacySelected(privacy, "private"))
        }
        if (error.value.isNotBlank()) {
            Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp))
        }
        // The label switches to the saving text while busy. The click object gets the holders, not
        // their values, so it reads whatever was typed at tap time.
        FmbButton(if (busy.value) "Сохранение…" else "Сохранить", SaveCommunityClick(scope, busy, name, error, vm, community, description, privacy), Modifier.fillMaxWidth().padding(top = 10.dp))
        FmbButton("Удалить сообщество", ShowDeleteConfirmation(confirmDelete), Modifier.fillMaxWidth().padding(top = 6.dp), outlined = true)
    }
    // Dismiss and cancel both use HideDeleteConfirmation on the same holder. The delete action
    // also gets the error holder that the card's red line reads.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = HideDeleteConfirmation(confirmDelete),
            confirmButton = { TextButton(DeleteCommunityClick(scope, confirmDelete, vm, community, onBack, error)) { Text("УДАЛИТЬ", color = FmbColors.red) } },
            dismissButton = { TextButton(HideDeleteConfirmation(confirmDelete)) { Text("ОТМЕНА") } },
            title = { Text("Удалить сообщество?") },
            text = { Text("Сообщество и его посты будут удалены.") },
            containerColor = FmbColors.panel,
        )
    }
}
