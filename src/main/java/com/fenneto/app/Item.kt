package com.fenneto.app

/** A single entry of a playlist section. */
data class Item(
    val key: String,
    val name: String,
    val icon: String?,
    val categoryId: String,
    /** Stream URL, if any. */
    val url: String?,
    /** Xtream series id. */
    val seriesId: String? = null,
    val section: Section,
)
