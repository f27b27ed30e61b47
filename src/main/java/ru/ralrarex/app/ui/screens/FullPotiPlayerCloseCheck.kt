/*
 * Calls onClose only once the shared float total rises above 120; a total of exactly 120 does not
 * close.
 */
package ru.ralrarex.app.ui.screens

import kotlin.jvm.internal.Ref

internal class FullPotiPlayerCloseCheck(
    private val total: Ref.FloatRef,
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (total.element > 120f) onClose()
    }
}
