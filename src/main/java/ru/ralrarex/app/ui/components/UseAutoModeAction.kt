/*
 * Callback that switches the server manager to AUTO mode and changes no dialog state itself.
 */
package ru.ralrarex.app.ui.components

import ru.ralrarex.app.data.ServerManager
import ru.ralrarex.app.data.ServerMode

internal class UseAutoModeAction(private val server: ServerManager) : () -> Unit {
    override fun invoke() {
        server.setMode(ServerMode.AUTO)
    }
}
