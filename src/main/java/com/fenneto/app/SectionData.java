package com.fenneto.app;

import R1.h;

import java.util.List;

/**
 * Categories and items loaded for one section; neither list may be null.
 */
public final class SectionData {
    private final List<Category> categories;
    private final List<Item> items;

    public SectionData(List<Category> categories, List<Item> items) {
        h.e(categories, "categories");
        h.e(items, "items");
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
