/*
 * Click handler that flips one user's membership in the selected id set.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.User

internal class CreateGroupUserToggle(
    private val picked: Boolean,
    private val user: User,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Set arithmetic means re-adding a present id or removing an absent one leaves the set
        // unchanged.
        setCreateGroupSelected(
            selected,
            (if (picked) createGroupSelected(selected) - user.id else createGroupSelected(selected) + user.id),
        )
    }
}
