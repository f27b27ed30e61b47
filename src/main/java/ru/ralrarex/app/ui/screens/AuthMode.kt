/*
 * Declares a two-valued enum whose only constants are LOGIN and SIGNUP.
 */
package ru.ralrarex.app.ui.screens

enum class AuthMode { LOGIN, SIGNUP }
