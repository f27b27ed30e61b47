/*
 * Converts loosely shaped JSON into plain collections, returning empty results instead of throwing
 * on null or wrongly typed input.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Помощники для безопасного чтения JSON-элементов. */
object JsonHelpers {
    /**
     * Non-array input, or any non-primitive item, makes the whole read fail and yield an empty
     * list.
     */
    fun asStringList(element: JsonElement?): List<String> =
        runCatching { element?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull } }
            .getOrNull() ?: emptyList()

    /**
     * A key whose value is not an array maps to an empty list, e.g. {"x":1} gives x to [].
     */
    fun asReactionMap(element: JsonElement?): Map<String, List<String>> =
        runCatching {
            element?.jsonObject?.entries?.associate { (emoji, reactors) ->
                emoji to asStringList(reactors)
            }
        }.getOrNull() ?: emptyMap()

    /**
     * Returns null, never throws, for anything that is not an object.
     */
    fun asObject(element: JsonElement?) = element as? JsonObject

    // Содержимое примитива или null, если чтение не удалось
    private val JsonPrimitive.contentOrNull: String?
        get() = runCatching { content }.getOrNull()
}
