/*
 * Empty action lambda, usable wherever a click handler must be supplied.
 */
package ru.ralrarex.app.ui.screens

internal val settingsScreenNoOpAction1: () -> Unit = {}
