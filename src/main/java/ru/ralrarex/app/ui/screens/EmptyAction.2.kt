package ru.ralrarex.app.ui.screens

/**
 * Shared no-op callback for places that must pass one.
 */
internal object EmptyAction : () -> Unit {
  override fun invoke() {
  }
}
