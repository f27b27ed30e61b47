package ru.ralrarex.app.data
