/*
 * Function object that returns its String argument unchanged.
 */
package ru.ralrarex.app.ui.screens

internal object IdentityStringMapper : Function1<String, String> {
    override fun invoke(value: String): String {
        return value
    }
}
