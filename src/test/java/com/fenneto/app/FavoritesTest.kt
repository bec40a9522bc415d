/*
 * Favourites are kept per playlist id: the first toggle adds and returns true, a second removes
 * and returns false, and the same key in another list is independent.
 */
package com.fenneto.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @Test fun togglePerList() {
        val s = Store.INSTANCE
        assertEquals(listOf(true, true, true, false), listOf(
            s.toggleFavorite(901, "a"), s.toggleFavorite(901, "b"), s.toggleFavorite(902, "a"), s.toggleFavorite(901, "a")))
        assertEquals(listOf(setOf("b"), setOf("a")), listOf(s.favorites(901), s.favorites(902)))
    }
}
