package ru.ralrarex.app.ui.screens

// ===== Update log data =====
private data class UpdateEntry(
    val date: String,
    val tag: String,
    val title: String,
    val items: List<String>
)
