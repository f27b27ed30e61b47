/*
 * Parameterless action that does nothing each time it is invoked.
 */
package ru.ralrarex.app.ui.screens

internal object QueueSheetNoOpAction : Function0<kotlin.Unit> {
  override fun invoke() {}
}
