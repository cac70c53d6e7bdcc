/*
 * Holds the fixed list of solid colours offered by the picker, plus a "none" entry recognised by a
 * colour value of 0. The constructor fills colors once. getInstance lazily creates one shared
 * palette, though the public constructor can still build separate ones. ColorScrollView copies
 * colors in list order and may put a none item in front.
 */
package com.velritia.collage.view.compose.color;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ColorPalette instance;

    /**
     * Public and mutable, so adding or removing entries changes what every later reader of the
     * shared instance sees.
     */
    public final List<ColorItem> colors = new ArrayList<>();

    private ColorItem createColor(String id, int colorValue, String group) {
        // Returns a new item on each call, so no two list entries share an object.
        ColorItem item = new ColorItem();
        item.setId(id);
        item.setColor(colorValue);
        return item;
    }

    public static ColorPalette getInstance() {
        if (instance == null) {
            synchronized (ColorPalette.class) {
                if (instance == null) {
                    instance = new ColorPalette();
                }
            }
        }
        return instance;
    }

    public ColorPalette() {
        initColors();
    }


    private void initColors() {
        // The list order, not the id order, is the order in which swatches appear. The ids "1" to
        // "64" each appear once but are shuffled; for example, "20" is fourth.
        List<ColorItem> allColors = new ArrayList<>();
        // Every value has alpha 0xFF, so none of them equals 0 and isNone never matches a palette
        // entry.
        allColors.add(createColor("1", 0xFF000000,""));
        allColors.add(createColor("2", 0xFFC1C6CA,""));
        allColors.add(createColor("3", 0xFFFFFFFF,""));

        allColors.add(createColor("20", 0xFFE5E6FA,""));
        allColors.add(createColor("29", 0xFFC1E4E8,""));
        allColors.add(createColor("45", 0xFFF6B978,""));
        allColors.add(createColor("52", 0xFFE0AA12,""));
        allColors.add(createColor("56", 0xFFF2A0A2,""));

        allColors.add(createColor("15", 0xFFB3ADAC,""));
        allColors.add(createColor("19", 0xFF6F4B3D,""));
        allColors.add(createColor("36", 0xFFABCF53,""));

        allColors.add(createColor("27", 0xFF986EF2,""));

        allColors.add(createColor("11", 0xFFFE4F88,""));
        allColors.add(createColor("4", 0xFF27CAFF,""));
        allColors.add(createColor("5", 0xFF1673FF,""));
        allColors.add(createColor("6", 0xFFFC9314,""));
        allColors.add(createColor("7", 0xFFED6801,""));
        allColors.add(createColor("8", 0xFFFFEB01,""));
        allColors.add(createColor("9", 0xFFFF0000,""));
        allColors.add(createColor("10", 0xFFE80030,""));
        allColors.add(createColor("12", 0xFFE5E5E7,""));
        allColors.add(createColor("13", 0xFF9DA1A4,""));
        allColors.add(createColor("14", 0xFFD3CCC6,""));
        allColors.add(createColor("16", 0xFFA68F87,""));

        allColors.add(createColor("17", 0xFF928179,""));
        allColors.add(createColor("18", 0xFFB38C6F,""));
        allColors.add(createColor("21", 0xFFD0C0D7,""));
        allColors.add(createColor("22", 0xFFCCA6BF,""));
        allColors.add(createColor("23", 0xFFA69ABE,""));
        allColors.add(createColor("24", 0xFFA37BB8,""));
        allColors.add(createColor("25", 0xFFCD77FE,""));
        allColors.add(createColor("26", 0xFFBC54EF,""));
        allColors.add(createColor("28", 0xFFEBF7F7,""));
        allColors.add(createColor("30", 0xFFA7EEE6,""));
        allColors.add(createColor("31", 0xFFA0D8EF,""));
        allColors.add(createColor("32", 0xFF84A2D4,""));
        allColors.add(createColor("33", 0xFF1D50A3,""));
        allColors.add(createColor("34", 0xFFE0EBAF,""));
        allColors.add(createColor("35", 0xFFC8DC69,""));
        allColors.add(createColor("37", 0xFF93CA76,""));
        allColors.add(createColor("38", 0xFF19D2B2,""));
        allColors.add(createColor("39", 0xFF00A597,""));
        allColors.add(createColor("40", 0xFF00A381,""));
        allColors.add(createColor("41", 0xFF006E55,""));
        allColors.add(createColor("42", 0xFFF2F3B1,""));
        allColors.add(createColor("43", 0xFFF9E58C,""));
        allColors.add(createColor("44", 0xFFFCD675,""));
        allColors.add(createColor("46", 0xFFF6AC94,""));
        allColors.add(createColor("47", 0xFFEF7800,""));
        allColors.add(createColor("48", 0xFFEB5606,""));
        allColors.add(createColor("49", 0xFFF7511A,""));
        allColors.add(createColor("50", 0xFFFFD900,""));
        allColors.add(createColor("51", 0xFFF7B500,""));
        allColors.add(createColor("53", 0xFFFEEFF2,""));
        allColors.add(createColor("54", 0xFFF7D5D3,""));
        allColors.add(createColor("55", 0xFFF8BEBA,""));
        allColors.add(createColor("57", 0xFFE597B1,""));

        allColors.add(createColor("58", 0xFFEF827D,""));
        allColors.add(createColor("59", 0xFFEB6D71,""));
        allColors.add(createColor("60", 0xFFEB6FA5,""));
        allColors.add(createColor("61", 0xFFE95295,""));
        allColors.add(createColor("62", 0xFFE85464,""));
        allColors.add(createColor("63", 0xFFB90000,""));
        allColors.add(createColor("64", 0xFFA52141,""));
        // addAll appends, so a second call to initColors would duplicate every entry; only the
        // constructor calls it.
        colors.addAll(allColors);
    }

    /**
     * Returns a new item on each call, with id "-1" and colour 0, which isNone treats as the none
     * entry; ColorScrollView places it at index 0.
     */
    public ColorItem createNoneColor() {
        ColorItem none = new ColorItem();
        none.setColor(0);
        none.setId("-1");
        return none;
    }

    public static boolean isNone(ColorItem item) {
        // Any item whose colour int is 0 counts as none, whatever its id; a null item throws
        // NullPointerException.
        return item.getColor() == 0;
    }

    public static boolean isBlack(ColorItem item) {
        // Matches only opaque black with alpha 0xFF; the none colour 0 has alpha 0 and so is not
        // black.
        return item.getColor() == 0xFF000000;
    }
}
