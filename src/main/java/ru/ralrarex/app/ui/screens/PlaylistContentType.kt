package ru.ralrarex.app.ui.screens
