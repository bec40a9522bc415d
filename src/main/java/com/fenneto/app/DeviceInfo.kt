package com.fenneto.app

/** This device's status and playlists, as the device server reports them. */
data class DeviceInfo(
    val mac: String,
    val key: String,
    val status: String,
    val statusLabel: String,
    /** Expiry in seconds since the epoch, if any. */
    val expires: Long?,
    val lifetime: Boolean,
    val playlists: List<Playlist>,
)
