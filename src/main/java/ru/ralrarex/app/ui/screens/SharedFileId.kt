package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.SharedFile

// Key for pinned file items in the profile list.
internal fun sharedFileId(it: SharedFile): Any = it.id
