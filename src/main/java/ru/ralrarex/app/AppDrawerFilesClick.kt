/*
 * Drawer click callback that sends the "files" route to the supplied navigation function.
 */
package ru.ralrarex.app

internal class AppDrawerFilesClick(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate("files")
    }
}
