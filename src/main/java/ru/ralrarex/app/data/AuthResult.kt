/*
 * Models the three outcomes of an authentication attempt.
 */
package ru.ralrarex.app.data

/**
 * Because it is sealed, a when over it covers all three cases without else.
 */
sealed interface AuthResult {
    data class Success(val user: User) : AuthResult
    data class NeedsPassword(
        val userId: String,
        val username: String,
        val message: String
    ) : AuthResult
    data class Error(val message: String) : AuthResult
}
