/*
 * Decodes numbers and flags leniently for kotlinx.serialization. Each deserializer asks
 * flexibleContent for the trimmed text of a JSON primitive, parses it through toFlexibleLong where
 * a number is wanted, then narrows the result or supplies a default. Serialization always writes
 * the plain typed value back.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Сервер на PHP присылает числа то числом, то строкой ("123", "12.0"), а флаги — ещё и 0/1.
 * Эти сериализаторы принимают любую из форм; нечитаемое значение даёт значение по умолчанию.
 */
private fun Decoder.flexibleContent(): String? {
    // Formats other than JSON have no element tree, so the value is read directly as a string.
    if (this !is JsonDecoder) return decodeString()
    val element = decodeJsonElement()
    // JSON null, objects and arrays all yield null, and each serializer then turns that into its
    // default.
    if (element is JsonNull || element !is JsonPrimitive) return null
    // A primitive's content is its unquoted text for both 123 and "123", so both forms reach the
    // parser identically; trim also accepts padding such as " 5 ".
    return element.content.trim()
}

/**
 * "12" parses directly; "12.0" fails as a Long, parses as a Double and truncates to 12, and "1.9"
 * gives 1; "abc" gives null.
 */
private fun String.toFlexibleLong(): Long? = toLongOrNull() ?: toDoubleOrNull()?.toLong()

object FlexibleLongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleLong", PrimitiveKind.LONG)
    // Null, "abc" or an object decode to 0 here.
    override fun deserialize(decoder: Decoder): Long = decoder.flexibleContent()?.toFlexibleLong() ?: 0L
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeLong(value)
}

object FlexibleNullableLongSerializer : KSerializer<Long?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleNullableLong", PrimitiveKind.LONG)
    override fun deserialize(decoder: Decoder): Long? = decoder.flexibleContent()?.toFlexibleLong()
    override fun serialize(encoder: Encoder, value: Long?) {
        if (value == null) encoder.encodeNull() else encoder.encodeLong(value)
    }
}

/**
 * Unlike FlexibleIntValueSerializer, unreadable input stays null instead of becoming 0.
 */
object FlexibleIntSerializer : KSerializer<Int?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleInt", PrimitiveKind.INT)
    override fun deserialize(decoder: Decoder): Int? = decoder.flexibleContent()?.toFlexibleLong()?.toInt()
    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }
}

object FlexibleIntValueSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleIntValue", PrimitiveKind.INT)
    override fun deserialize(decoder: Decoder): Int = decoder.flexibleContent()?.toFlexibleLong()?.toInt() ?: 0
    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)
}

object FlexibleBooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexibleBoolean", PrimitiveKind.BOOLEAN)
    /**
     * Lowercasing lets "FALSE" and "Off" match; every other text, including "2", "yes" or "true",
     * reads as true.
     */
    override fun deserialize(decoder: Decoder): Boolean = when (decoder.flexibleContent()?.lowercase()) {
        null, "", "0", "false", "no", "off" -> false
        else -> true
    }
    override fun serialize(encoder: Encoder, value: Boolean) = encoder.encodeBoolean(value)
}
