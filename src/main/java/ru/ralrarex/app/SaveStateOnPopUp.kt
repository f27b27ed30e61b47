/*
 * Marks a popUpTo step so the popped destinations' state is saved.
 */
package ru.ralrarex.app

import androidx.navigation.PopUpToBuilder

internal object SaveStateOnPopUp : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.saveState = true
    }
}
