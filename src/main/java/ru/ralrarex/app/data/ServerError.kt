package ru.ralrarex.app.data

import java.io.IOException

/** Отказ сервера: HTTP-код не 2xx и текст ошибки из ответа. */
class ServerError(val code: Int, message: String) : IOException(message)
