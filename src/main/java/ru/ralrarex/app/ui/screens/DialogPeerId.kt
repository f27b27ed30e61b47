/*
 * Selects a dialog item's peerId as an untyped per-item value.
 */
package ru.ralrarex.app.ui.screens

internal object DialogPeerId : Function1<DialogItem, Any?> {
    override fun invoke(item: DialogItem): Any? = item.peerId
}
