/*
 * Function object that ignores its input and always returns null.
 */
package ru.ralrarex.app.ui.screens

private object NoContentType : Function1<Any?, Void?> {
    override fun invoke(input: Any?): Void? {
        return null
    }
}
