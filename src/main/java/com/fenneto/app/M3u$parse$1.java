package com.fenneto.app;

import base.UnitValue;
import common.StringJoin;
import functions.OneArgFunction;
import runtime.Checks;
import runtime.IntHolder;
import runtime.LambdaBase;
import runtime.ObjectHolder;
import sequences.GeneratedIterator;
import sequences.GeneratedSequence;
import text.FirstMatch;
import text.MatchGroups;
import text.NextMatch;
import text.PatternMatch;
import text.StringChecks;
import text.StringOps;
import text.TextPattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class M3u$parse$1 extends LambdaBase implements OneArgFunction {
    final HashMap<Section, ArrayList<Item>> items;
    final HashMap<Section, LinkedHashMap<String, Category>> cats;
    final ObjectHolder name;
    final ObjectHolder logo;
    final ObjectHolder group;
    final IntHolder counter;

    public M3u$parse$1(ObjectHolder name, ObjectHolder logo, ObjectHolder group, HashMap<Section, LinkedHashMap<String, Category>> cats, HashMap<Section, ArrayList<Item>> items, IntHolder counter) {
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
        invoke((String) obj);
        return UnitValue.INSTANCE;
    }

    public final void invoke(String raw) {
        Checks.checkParameter(raw, "raw");
        String str = StringOps.trim(raw).toString();
        // Directive names are matched case-insensitively; each #EXTINF resets name, logo and group
        // for the URL that follows.
        if (StringChecks.startsWith(str, "#EXTINF", true)) {
            TextPattern attr = M3u.attr;
            if (str.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + str.length());
            }
            FirstMatch firstMatch = new FirstMatch(attr, str, 0);

            NextMatch nextMatch = NextMatch.INSTANCE;
            GeneratedSequence matches = new GeneratedSequence(firstMatch);
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            GeneratedIterator it2 = new GeneratedIterator(matches);
            while (it2.hasNext()) {
                PatternMatch matchResult = (PatternMatch) it2.next();
                if (matchResult.groupCache == null) {
                    matchResult.groupCache = new MatchGroups(matchResult);
                }
                MatchGroups groups = matchResult.groupCache;
                Checks.checkNotNull(groups);

                // Attribute names are lowercased with Locale.ROOT, so "TVG-Logo" and "tvg-logo"
                // are the same key; where a key repeats, the last value wins.
                String lowerCase = ((String) groups.get(1)).toLowerCase(Locale.ROOT);
                Checks.checkExpression(lowerCase, "toLowerCase(...)");
                if (matchResult.groupCache == null) {
                    matchResult.groupCache = new MatchGroups(matchResult);
                }
                groups = matchResult.groupCache;
                Checks.checkNotNull(groups);

                Object obj = groups.get(2);
                linkedHashMap.put(lowerCase, obj);
            }


            // The title follows the last comma; with no comma the whole line is used, and a blank
            // title falls back to tvg-name and then to "Channel".
            String nome_preco = StringOps.trim(StringOps.substringAfterLast(str, ',', str)).toString();
            ObjectHolder nome_preco2 = name;
            if (StringOps.isBlank(nome_preco)) {
                nome_preco = (String) linkedHashMap.get("tvg-name");
                if (nome_preco == null) {
                    nome_preco = "Channel";
                }
            }
            nome_preco2.value = nome_preco;
            String logoValue = (String) linkedHashMap.get("tvg-logo");
            logo.value = (logoValue == null || StringOps.isBlank(logoValue)) ? null : logoValue;

            String val = (String) linkedHashMap.get("group-title");
            // A missing or blank group-title falls back to "Other", replacing any earlier group.
            group.value = (val == null || StringOps.isBlank(val)) ? null : val;

            if (group.value == null) {
                group.value = "Other";
            }

        } else if (StringChecks.startsWith(str, "#EXTGRP:", true)) {
            String nome_preco = StringOps.trim(StringOps.substringAfter(str, ':')).toString();
            // #EXTGRP only overrides the group when it is non-blank, and it applies to the next
            // URL.
            group.value = StringOps.isBlank(nome_preco) ? (String) group.value : nome_preco;

        } else {
            // Blank lines and other comment lines are skipped; any other line is a stream URL.
            if (str.length() != 0 && !StringChecks.startsWith(str, "#", false)) {
                Section sec = M3u.INSTANCE.sectionOf(str);

                // The key includes the section, for example "LIVE:News", so the same group title
                // in two sections forms two categories.
                String categoryKey = sec + ":" + group.value;
                Map obj = cats;

                Object ret;
                ret = obj.get(sec);
                ObjectHolder group = this.group;

                if (ret == null) {
                    ret = new LinkedHashMap();
                    obj.put(sec, ret);
                }
                LinkedHashMap linkedHashMap = (LinkedHashMap) ret;

                Object category = linkedHashMap.get(categoryKey);

                // Categories keep first-seen order within their section.
                if (category == null) {
                    category = new Category(categoryKey, (String) group.value);
                    linkedHashMap.put(categoryKey, category);
                }

                ret = items.get(sec);
                if (ret == null) {
                    ret = new ArrayList();
                    items.put(sec, ret);
                }

                ArrayList arrayList = (ArrayList) ret;
                // The counter is post-incremented, so the first item gets index 0 in its key while
                // a fallback name uses the incremented value, for example "Channel 1".
                int i = counter.value++;


                ObjectHolder name = this.name;
                ObjectHolder logo = this.logo;
                // The key joins the index with the URL hash, so duplicate URLs still get distinct
                // keys.
                String key = "m3u:" + i + ":" + str.hashCode();
                String itemName = (String) name.value;
                String itemName2 = itemName != null ? itemName : StringJoin.concat(counter.value, "Channel ");

                Item item = new Item(key, itemName2, (String) logo.value, categoryKey, str, null, sec, 32, null);
                arrayList.add(item);

                // Per-entry state is cleared after each URL, so metadata never leaks into a
                // following URL that has no #EXTINF.
                name.value = null;
                logo.value = null;
                group.value = "Other";
            }

        }
    }
}
