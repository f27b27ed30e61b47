/*
 * Checks that model fields decode leniently from JSON. Longs and ints accept a number or a numeric
 * string, and flags accept a boolean, a number or a string. Bad or missing values fall back to a
 * default instead of throwing. ignoreUnknownKeys lets each sample carry only the field under test.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FlexibleSerializersTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun longsComeAsNumberStringOrNothing() {
        assertEquals(1700000000123L, json.decodeFromString<Post>("""{"timestamp":1700000000123}""").timestamp)
        assertEquals(1700000000123L, json.decodeFromString<Post>("""{"timestamp":"1700000000123"}""").timestamp)
        // "12.0" becomes 12, while the unparsable "soon" or an absent key gives 0, so this
        // non-nullable timestamp is never null.
        assertEquals(12L, json.decodeFromString<Post>("""{"timestamp":"12.0"}""").timestamp)
        assertEquals(0L, json.decodeFromString<Post>("""{"timestamp":"soon"}""").timestamp)
        assertEquals(0L, json.decodeFromString<Post>("""{}""").timestamp)
    }

    @Test
    fun nullableLongsAndIntsKeepNull() {
        val m = json.decodeFromString<Message>("""{"editedAt":"55","readAt":null,"duration":"7"}""")
        assertEquals(55L, m.editedAt)
        assertNull(m.readAt)
        assertEquals(7, m.duration)
        // For a nullable Int, an empty string counts as absent and gives null, not 0.
        assertNull(json.decodeFromString<Message>("""{"duration":""}""").duration)
    }

    @Test
    fun flagsComeAsBoolNumberOrString() {
        // A missing flag defaults to true here, while 0 and "false" both read as false.
        assertTrue(json.decodeFromString<ChatStatus>("""{}""").active)
        assertFalse(json.decodeFromString<ChatStatus>("""{"active":0}""").active)
        assertFalse(json.decodeFromString<ChatStatus>("""{"active":"false"}""").active)
        assertTrue(json.decodeFromString<ChatStatus>("""{"active":"1"}""").active)
        // is_admin is an Int field, so the string "1" keeps the value 1.
        assertEquals(1, json.decodeFromString<SupportMessage>("""{"is_admin":"1","is_system":true}""").is_admin)
    }
}
