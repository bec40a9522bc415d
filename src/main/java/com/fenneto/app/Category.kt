package com.fenneto.app

/** A category of a playlist section. */
data class Category(
    val id: String,
    val name: String,
)
