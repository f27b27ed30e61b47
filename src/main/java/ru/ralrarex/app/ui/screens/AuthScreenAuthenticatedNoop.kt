/*
 * Does nothing when invoked, so it fills a no-argument callback slot without side effects.
 */
package ru.ralrarex.app.ui.screens

internal object AuthScreenAuthenticatedNoop : () -> Unit {
    override fun invoke() {}
}
