/*
 * Immutable pair of one section's categories and items. Both lists must be non-null at
 * construction, and they are kept as the same list objects the caller passed in, without copying.
 */
package com.fenneto.app;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SectionData {
    private final List<Category> categories;
    private final List<Item> items;

    public SectionData(List<Category> categories, List<Item> items) {
        Intrinsics.checkNotNullParameter(categories, "categories");
        Intrinsics.checkNotNullParameter(items, "items");
        this.categories = categories;
        this.items = items;
    }

    public final List<Category> getCategories() {
        return this.categories;
    }

    public final List<Item> getItems() {
        return this.items;
    }
}
