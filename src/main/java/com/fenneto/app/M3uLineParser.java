/*
 * Handles one playlist line at a time, acting as a small state machine over reference cells shared
 * with M3u.parse. An #EXTINF line sets the pending name, logo and group, and an #EXTGRP line
 * replaces the group. The next non-empty line that does not start with # is taken as a stream
 * address and becomes an Item in its section and category. Other # lines are ignored. Because the
 * state lives in the shared cells and maps, lines must arrive in file order through one instance.
 */
package com.fenneto.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class M3uLineParser extends Lambda implements Function1 {
    final HashMap<Section, ArrayList<Item>> items;
    final HashMap<Section, LinkedHashMap<String, Category>> cats;
    final Ref.ObjectRef name;
    final Ref.ObjectRef logo;
    final Ref.ObjectRef group;
    final Ref.IntRef counter;

    public M3uLineParser(Ref.ObjectRef name, Ref.ObjectRef logo, Ref.ObjectRef group, HashMap<Section, LinkedHashMap<String, Category>> cats, HashMap<Section, ArrayList<Item>> items, Ref.IntRef counter) {
        super(1);
        this.name = name;
        this.logo = logo;
        this.group = group;
        this.cats = cats;
        this.items = items;
        this.counter = counter;
    }

    @Override
    public Object invoke(Object obj) {
        // Function1 entry point; it forwards to the String overload and returns Unit.
        invoke((String) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        String line = StringsKt.trim(raw).toString();
        // Tags are matched case-insensitively, so #extinf also counts.
        if (StringsKt.startsWith(line, "#EXTINF", true)) {
            Regex attr = M3u.attr;
            Sequence matches = attr.findAll(line, 0);
            LinkedHashMap attributes = new LinkedHashMap();
            Iterator it = matches.iterator();
            while (it.hasNext()) {
                MatchResult matchResult = (MatchResult) it.next();
                List<String> groups = matchResult.getGroupValues();

                // Names are lowercased with Locale.ROOT, so TVG-LOGO matches tvg-logo; a repeated
                // attribute keeps its last value.
                String attrName = groups.get(1).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(attrName, "toLowerCase(...)");

                Object value = groups.get(2);
                attributes.put(attrName, value);
            }


            // The title is the text after the last comma, so a title that contains a comma keeps
            // only its final part. tvg-name is used only when that text is blank, for example on a
            // line ending in a comma.
            String title = StringsKt.trim(StringsKt.substringAfterLast(line, ',', line)).toString();
            if (StringsKt.isBlank(title)) {
                title = (String) attributes.get("tvg-name");
                if (title == null) {
                    title = "Channel";
                }
            }
            name.element = title;
            String logoValue = (String) attributes.get("tvg-logo");
            logo.element = (logoValue == null || StringsKt.isBlank(logoValue)) ? null : logoValue;

            String groupTitle = (String) attributes.get("group-title");
            // An #EXTINF without a usable group-title resets the group to Other, so an #EXTGRP
            // only counts when it comes after the #EXTINF.
            group.element = (groupTitle == null || StringsKt.isBlank(groupTitle)) ? null : groupTitle;

            if (group.element == null) {
                group.element = "Other";
            }

        } else if (StringsKt.startsWith(line, "#EXTGRP:", true)) {
            String groupName = StringsKt.trim(StringsKt.substringAfter(line, ':', line)).toString();
            // The group is the text after the first colon; a blank one keeps the current group.
            group.element = StringsKt.isBlank(groupName) ? (String) group.element : groupName;

        } else {
            // Empty lines and any other # directive are skipped; every other line is treated as an
            // address.
            if (line.length() != 0 && !StringsKt.startsWith(line, "#", false)) {
                Section sec = M3u.INSTANCE.sectionOf(line);

                // The key joins the section with the group, so the same group name under two
                // sections forms two separate categories.
                String categoryKey = sec + ":" + group.element;
                Map catsBySection = cats;

                Object found;
                found = catsBySection.get(sec);

                if (found == null) {
                    found = new LinkedHashMap();
                    catsBySection.put(sec, found);
                }
                LinkedHashMap sectionCats = (LinkedHashMap) found;

                Object category = sectionCats.get(categoryKey);

                if (category == null) {
                    category = new Category(categoryKey, (String) group.element);
                    sectionCats.put(categoryKey, category);
                }

                found = items.get(sec);
                if (found == null) {
                    found = new ArrayList();
                    items.put(sec, (ArrayList<Item>) found);
                }

                ArrayList sectionItems = (ArrayList) found;
                // i is the zero-based position and counter then holds i+1. So the third address
                // without a name gets the key m3u:2:<hash> and the name Channel 3.
                int i = counter.element++;

                String key = "m3u:" + i + ":" + line.hashCode();
                String extinfName = (String) name.element;
                String itemName = extinfName != null ? extinfName : "Channel " + counter.element;

                Item item = new Item(key, itemName, (String) logo.element, categoryKey, line, null, sec);
                sectionItems.add(item);

                // Clearing the pending state keeps one #EXTINF's metadata from applying to later
                // addresses.
                name.element = null;
                logo.element = null;
                group.element = "Other";
            }

        }
    }
}
