package ru.ralrarex.app.ui.screens

/**
 * A click handler that does nothing when invoked.
 */
internal object QueueSheetNoOpAction : kotlin.jvm.functions.Function0<kotlin.Unit> {
  override fun invoke() {}
}
