/*
 * Binds a fixed index, so invoking this action calls onSelect with that index.
 */
package ru.ralrarex.app.ui.screens

internal class QueueSheetSelectAction(
    private val onSelect: Function1<Int, kotlin.Unit>,
    private val index: Int
) : Function0<kotlin.Unit> {
  override fun invoke() {
    onSelect.invoke(index)
  }
}
