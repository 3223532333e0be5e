/*
 * Holds a fixed table of Android drawable resource IDs for stickers, grouped into nine categories.
 * categoryIcons gives one drawable per category, and categoryStickers gives, at the same index,
 * the full list of drawables in that category, so callers read the two arrays together by index.
 * Everything is built once during class initialization: first the icon array, then an outer array
 * sized from it, then the static block fills each row in turn. The values are plain int IDs from
 * the generated R class, not images, so a caller has to resolve each one through Android resources
 * before drawing it.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.sticker;

import com.jalvanor.easyphotoeditor.R;

/**
 * Has no methods and keeps no state beyond its two static arrays, which callers index directly as
 * StickerResources.categoryIcons and StickerResources.categoryStickers. The implicit public
 * constructor still allows instances, but an instance adds nothing because every member is static.
 */
public class StickerResources {

    /**
     * Has one entry per category, in the same order as the rows of categoryStickers, so index i
     * here pairs with row i, from 0 through 8. Each icon is one of the stickers in its own row,
     * not a separate asset. Index 0 is sticker_emotion_35, found at position 34 of row 0. Index 2
     * is sticker_food_10, at position 9 of row 2, and index 3 is sticker_animal_19, at position 18
     * of row 3. The other six icons are the first sticker of their row. The field is public,
     * static and not final, so any assignment to it or its entries changes what every reader sees.
     */
    public static int[] categoryIcons = new int[]{
            R.drawable.sticker_emotion_35,
            R.drawable.sticker_typo_1,
            R.drawable.sticker_food_10,
            R.drawable.sticker_animal_19,
            R.drawable.sticker_pig_1,
            R.drawable.sticker_12_1,
            R.drawable.sticker_aries_1,
            R.drawable.sticker_weather_1,
            R.drawable.sticker_flower_1
    };

    /**
     * Only the outer array is allocated here, with its nine rows left null until the static block
     * below assigns them. categoryIcons must stay declared above this line, because static
     * initializers run in textual order and its length of 9 sizes this array. Adding an icon
     * therefore also needs a matching row assignment below. Otherwise that row stays null, and
     * reading its length throws NullPointerException. Assigning a row at index 9 or higher without
     * adding an icon throws ArrayIndexOutOfBoundsException during class initialization, which
     * surfaces as ExceptionInInitializerError the first time the class is used.
     */
    public static int[][] categoryStickers = new int[categoryIcons.length][];

    static {

        // Row 0 has 55 entries, sticker_emotion_1 through sticker_emotion_55 in numeric order, so
        // the drawable at position p has suffix p + 1 and the last valid index is 54. Row lengths
        // differ across the table, from 6 to 61, so any loop over a row must be bounded by
        // categoryStickers[i].length rather than by a shared count or by the length of row 0.
        categoryStickers[0] = new int[]{
                R.drawable.sticker_emotion_1,
                R.drawable.sticker_emotion_2,
                R.drawable.sticker_emotion_3,
                R.drawable.sticker_emotion_4,
                R.drawable.sticker_emotion_5,
                R.drawable.sticker_emotion_6,
                R.drawable.sticker_emotion_7,
                R.drawable.sticker_emotion_8,
                R.drawable.sticker_emotion_9,
                R.drawable.sticker_emotion_10,
                R.drawable.sticker_emotion_11,
                R.drawable.sticker_emotion_12,
                R.drawable.sticker_emotion_13,
                R.drawable.sticker_emotion_14,
                R.drawable.sticker_emotion_15,
                R.drawable.sticker_emotion_16,
                R.drawable.sticker_emotion_17,
                R.drawable.sticker_emotion_18,
                R.drawable.sticker_emotion_19,
                R.drawable.sticker_emotion_20,
                R.drawable.sticker_emotion_21,
                R.drawable.sticker_emotion_22,
                R.drawable.sticker_emotion_23,
                R.drawable.sticker_emotion_24,
                R.drawable.sticker_emotion_25,
                R.drawable.sticker_emotion_26,
                R.drawable.sticker_emotion_27,
                R.drawable.sticker_emotion_28,
                R.drawable.sticker_emotion_29,
                R.drawable.sticker_emotion_30,
                R.drawable.sticker_emotion_31,
                R.drawable.sticker_emotion_32,
                R.drawable.sticker_emotion_33,
                R.drawable.sticker_emotion_34,
                R.drawable.sticker_emotion_35,
                R.drawable.sticker_emotion_36,
                R.drawable.sticker_emotion_37,
                R.drawable.sticker_emotion_38,
                R.drawable.sticker_emotion_39,
                R.drawable.sticker_emotion_40,
                R.drawable.sticker_emotion_41,
                R.drawable.sticker_emotion_42,
                R.drawable.sticker_emotion_43,
                R.drawable.sticker_emotion_44,
                R.drawable.sticker_emotion_45,
                R.drawable.sticker_emotion_46,
                R.drawable.sticker_emotion_47,
                R.drawable.sticker_emotion_48,
                R.drawable.sticker_emotion_49,
                R.drawable.sticker_emotion_50,
                R.drawable.sticker_emotion_51,
                R.drawable.sticker_emotion_52,
                R.drawable.sticker_emotion_53,
                R.drawable.sticker_emotion_54,
                R.drawable.sticker_emotion_55
        };

        // Row 1 has 15 entries, indices 0 to 14, making it the shortest row apart from row 8. Its
        // first entry, sticker_typo_1, is the same ID as categoryIcons[1]. Choosing the category
        // icon and choosing position 0 of this row therefore yield the same drawable.
        categoryStickers[1] = new int[]{
                R.drawable.sticker_typo_1,
                R.drawable.sticker_typo_2,
                R.drawable.sticker_typo_3,
                R.drawable.sticker_typo_4,
                R.drawable.sticker_typo_5,
                R.drawable.sticker_typo_6,
                R.drawable.sticker_typo_7,
                R.drawable.sticker_typo_8,
                R.drawable.sticker_typo_9,
                R.drawable.sticker_typo_10,
                R.drawable.sticker_typo_11,
                R.drawable.sticker_typo_12,
                R.drawable.sticker_typo_13,
                R.drawable.sticker_typo_14,
                R.drawable.sticker_typo_15
        };

        // Row 2 is the longest at 61 entries, indices 0 to 60. Its icon, categoryIcons[2] =
        // sticker_food_10, sits here at index 9, so code that searches a row for its own icon ID
        // finds it at 9, not at 0. Code that assumes the icon is always a row's first sticker
        // would point at the wrong drawable for this row.
        categoryStickers[2] = new int[]{
                R.drawable.sticker_food_1,
                R.drawable.sticker_food_2,
                R.drawable.sticker_food_3,
                R.drawable.sticker_food_4,
                R.drawable.sticker_food_5,
                R.drawable.sticker_food_6,
                R.drawable.sticker_food_7,
                R.drawable.sticker_food_8,
                R.drawable.sticker_food_9,
                R.drawable.sticker_food_10,
                R.drawable.sticker_food_11,
                R.drawable.sticker_food_12,
                R.drawable.sticker_food_13,
                R.drawable.sticker_food_14,
                R.drawable.sticker_food_15,
                R.drawable.sticker_food_16,
                R.drawable.sticker_food_17,
                R.drawable.sticker_food_18,
                R.drawable.sticker_food_19,
                R.drawable.sticker_food_20,
                R.drawable.sticker_food_21,
                R.drawable.sticker_food_22,
                R.drawable.sticker_food_23,
                R.drawable.sticker_food_24,
                R.drawable.sticker_food_25,
                R.drawable.sticker_food_26,
                R.drawable.sticker_food_27,
                R.drawable.sticker_food_28,
                R.drawable.sticker_food_29,
                R.drawable.sticker_food_30,
                R.drawable.sticker_food_31,
                R.drawable.sticker_food_32,
                R.drawable.sticker_food_33,
                R.drawable.sticker_food_34,
                R.drawable.sticker_food_35,
                R.drawable.sticker_food_36,
                R.drawable.sticker_food_37,
                R.drawable.sticker_food_38,
                R.drawable.sticker_food_39,
                R.drawable.sticker_food_40,
                R.drawable.sticker_food_41,
                R.drawable.sticker_food_42,
                R.drawable.sticker_food_43,
                R.drawable.sticker_food_44,
                R.drawable.sticker_food_45,
                R.drawable.sticker_food_46,
                R.drawable.sticker_food_47,
                R.drawable.sticker_food_48,
                R.drawable.sticker_food_49,
                R.drawable.sticker_food_50,
                R.drawable.sticker_food_51,
                R.drawable.sticker_food_52,
                R.drawable.sticker_food_53,
                R.drawable.sticker_food_54,
                R.drawable.sticker_food_55,
                R.drawable.sticker_food_56,
                R.drawable.sticker_food_57,
                R.drawable.sticker_food_58,
                R.drawable.sticker_food_59,
                R.drawable.sticker_food_60,
                R.drawable.sticker_food_61
        };

        // Row 3 has 36 entries, sticker_animal_1 to sticker_animal_36, indices 0 to 35. Its icon,
        // sticker_animal_19, is at index 18, so like rows 0 and 2 the icon is not the first
        // sticker.
        categoryStickers[3] = new int[]{
                R.drawable.sticker_animal_1,
                R.drawable.sticker_animal_2,
                R.drawable.sticker_animal_3,
                R.drawable.sticker_animal_4,
                R.drawable.sticker_animal_5,
                R.drawable.sticker_animal_6,
                R.drawable.sticker_animal_7,
                R.drawable.sticker_animal_8,
                R.drawable.sticker_animal_9,
                R.drawable.sticker_animal_10,
                R.drawable.sticker_animal_11,
                R.drawable.sticker_animal_12,
                R.drawable.sticker_animal_13,
                R.drawable.sticker_animal_14,
                R.drawable.sticker_animal_15,
                R.drawable.sticker_animal_16,
                R.drawable.sticker_animal_17,
                R.drawable.sticker_animal_18,
                R.drawable.sticker_animal_19,
                R.drawable.sticker_animal_20,
                R.drawable.sticker_animal_21,
                R.drawable.sticker_animal_22,
                R.drawable.sticker_animal_23,
                R.drawable.sticker_animal_24,
                R.drawable.sticker_animal_25,
                R.drawable.sticker_animal_26,
                R.drawable.sticker_animal_27,
                R.drawable.sticker_animal_28,
                R.drawable.sticker_animal_29,
                R.drawable.sticker_animal_30,
                R.drawable.sticker_animal_31,
                R.drawable.sticker_animal_32,
                R.drawable.sticker_animal_33,
                R.drawable.sticker_animal_34,
                R.drawable.sticker_animal_35,
                R.drawable.sticker_animal_36
        };

        // Row 4 has 40 entries, sticker_pig_1 to sticker_pig_40, indices 0 to 39. Its first entry
        // is also categoryIcons[4]. Rows 4, 5 and 6 all hold 40 entries, but nothing in the code
        // ties their lengths together, so each can change on its own.
        categoryStickers[4] = new int[]{
                R.drawable.sticker_pig_1,
                R.drawable.sticker_pig_2,
                R.drawable.sticker_pig_3,
                R.drawable.sticker_pig_4,
                R.drawable.sticker_pig_5,
                R.drawable.sticker_pig_6,
                R.drawable.sticker_pig_7,
                R.drawable.sticker_pig_8,
                R.drawable.sticker_pig_9,
                R.drawable.sticker_pig_10,
                R.drawable.sticker_pig_11,
                R.drawable.sticker_pig_12,
                R.drawable.sticker_pig_13,
                R.drawable.sticker_pig_14,
                R.drawable.sticker_pig_15,
                R.drawable.sticker_pig_16,
                R.drawable.sticker_pig_17,
                R.drawable.sticker_pig_18,
                R.drawable.sticker_pig_19,
                R.drawable.sticker_pig_20,
                R.drawable.sticker_pig_21,
                R.drawable.sticker_pig_22,
                R.drawable.sticker_pig_23,
                R.drawable.sticker_pig_24,
                R.drawable.sticker_pig_25,
                R.drawable.sticker_pig_26,
                R.drawable.sticker_pig_27,
                R.drawable.sticker_pig_28,
                R.drawable.sticker_pig_29,
                R.drawable.sticker_pig_30,
                R.drawable.sticker_pig_31,
                R.drawable.sticker_pig_32,
                R.drawable.sticker_pig_33,
                R.drawable.sticker_pig_34,
                R.drawable.sticker_pig_35,
                R.drawable.sticker_pig_36,
                R.drawable.sticker_pig_37,
                R.drawable.sticker_pig_38,
                R.drawable.sticker_pig_39,
                R.drawable.sticker_pig_40
        };

        // Row 5 uses the sticker_12_ prefix as it stands, with 40 entries numbered 1 to 40 after
        // the prefix, at indices 0 to 39. Its first entry, sticker_12_1, doubles as
        // categoryIcons[5], following the same pairing as the other rows.
        categoryStickers[5] = new int[]{
                R.drawable.sticker_12_1,
                R.drawable.sticker_12_2,
                R.drawable.sticker_12_3,
                R.drawable.sticker_12_4,
                R.drawable.sticker_12_5,
                R.drawable.sticker_12_6,
                R.drawable.sticker_12_7,
                R.drawable.sticker_12_8,
                R.drawable.sticker_12_9,
                R.drawable.sticker_12_10,
                R.drawable.sticker_12_11,
                R.drawable.sticker_12_12,
                R.drawable.sticker_12_13,
                R.drawable.sticker_12_14,
                R.drawable.sticker_12_15,
                R.drawable.sticker_12_16,
                R.drawable.sticker_12_17,
                R.drawable.sticker_12_18,
                R.drawable.sticker_12_19,
                R.drawable.sticker_12_20,
                R.drawable.sticker_12_21,
                R.drawable.sticker_12_22,
                R.drawable.sticker_12_23,
                R.drawable.sticker_12_24,
                R.drawable.sticker_12_25,
                R.drawable.sticker_12_26,
                R.drawable.sticker_12_27,
                R.drawable.sticker_12_28,
                R.drawable.sticker_12_29,
                R.drawable.sticker_12_30,
                R.drawable.sticker_12_31,
                R.drawable.sticker_12_32,
                R.drawable.sticker_12_33,
                R.drawable.sticker_12_34,
                R.drawable.sticker_12_35,
                R.drawable.sticker_12_36,
                R.drawable.sticker_12_37,
                R.drawable.sticker_12_38,
                R.drawable.sticker_12_39,
                R.drawable.sticker_12_40
        };

        // Row 6 has 40 entries, sticker_aries_1 to sticker_aries_40. It pairs with
        // categoryIcons[6], whose ID equals this row's entry at index 0, so both arrays must be
        // kept in step if this row is reordered.
        categoryStickers[6] = new int[]{
                R.drawable.sticker_aries_1,
                R.drawable.sticker_aries_2,
                R.drawable.sticker_aries_3,
                R.drawable.sticker_aries_4,
                R.drawable.sticker_aries_5,
                R.drawable.sticker_aries_6,
                R.drawable.sticker_aries_7,
                R.drawable.sticker_aries_8,
                R.drawable.sticker_aries_9,
                R.drawable.sticker_aries_10,
                R.drawable.sticker_aries_11,
                R.drawable.sticker_aries_12,
                R.drawable.sticker_aries_13,
                R.drawable.sticker_aries_14,
                R.drawable.sticker_aries_15,
                R.drawable.sticker_aries_16,
                R.drawable.sticker_aries_17,
                R.drawable.sticker_aries_18,
                R.drawable.sticker_aries_19,
                R.drawable.sticker_aries_20,
                R.drawable.sticker_aries_21,
                R.drawable.sticker_aries_22,
                R.drawable.sticker_aries_23,
                R.drawable.sticker_aries_24,
                R.drawable.sticker_aries_25,
                R.drawable.sticker_aries_26,
                R.drawable.sticker_aries_27,
                R.drawable.sticker_aries_28,
                R.drawable.sticker_aries_29,
                R.drawable.sticker_aries_30,
                R.drawable.sticker_aries_31,
                R.drawable.sticker_aries_32,
                R.drawable.sticker_aries_33,
                R.drawable.sticker_aries_34,
                R.drawable.sticker_aries_35,
                R.drawable.sticker_aries_36,
                R.drawable.sticker_aries_37,
                R.drawable.sticker_aries_38,
                R.drawable.sticker_aries_39,
                R.drawable.sticker_aries_40
        };

        // Row 7 has 53 entries, indices 0 to 52, and pairs with categoryIcons[7], which is its
        // first entry, sticker_weather_1. Inserting a sticker in the middle shifts the index of
        // every later sticker, which matters to any caller that stores positions instead of
        // resource IDs.
        categoryStickers[7] = new int[]{
                R.drawable.sticker_weather_1,
                R.drawable.sticker_weather_2,
                R.drawable.sticker_weather_3,
                R.drawable.sticker_weather_4,
                R.drawable.sticker_weather_5,
                R.drawable.sticker_weather_6,
                R.drawable.sticker_weather_7,
                R.drawable.sticker_weather_8,
                R.drawable.sticker_weather_9,
                R.drawable.sticker_weather_10,
                R.drawable.sticker_weather_11,
                R.drawable.sticker_weather_12,
                R.drawable.sticker_weather_13,
                R.drawable.sticker_weather_14,
                R.drawable.sticker_weather_15,
                R.drawable.sticker_weather_16,
                R.drawable.sticker_weather_17,
                R.drawable.sticker_weather_18,
                R.drawable.sticker_weather_19,
                R.drawable.sticker_weather_20,
                R.drawable.sticker_weather_21,
                R.drawable.sticker_weather_22,
                R.drawable.sticker_weather_23,
                R.drawable.sticker_weather_24,
                R.drawable.sticker_weather_25,
                R.drawable.sticker_weather_26,
                R.drawable.sticker_weather_27,
                R.drawable.sticker_weather_28,
                R.drawable.sticker_weather_29,
                R.drawable.sticker_weather_30,
                R.drawable.sticker_weather_31,
                R.drawable.sticker_weather_32,
                R.drawable.sticker_weather_33,
                R.drawable.sticker_weather_34,
                R.drawable.sticker_weather_35,
                R.drawable.sticker_weather_36,
                R.drawable.sticker_weather_37,
                R.drawable.sticker_weather_38,
                R.drawable.sticker_weather_39,
                R.drawable.sticker_weather_40,
                R.drawable.sticker_weather_41,
                R.drawable.sticker_weather_42,
                R.drawable.sticker_weather_43,
                R.drawable.sticker_weather_44,
                R.drawable.sticker_weather_45,
                R.drawable.sticker_weather_46,
                R.drawable.sticker_weather_47,
                R.drawable.sticker_weather_48,
                R.drawable.sticker_weather_49,
                R.drawable.sticker_weather_50,
                R.drawable.sticker_weather_51,
                R.drawable.sticker_weather_52,
                R.drawable.sticker_weather_53
        };

        // Row 8 is the last index the outer array can hold, and with 6 entries (indices 0 to 5) it
        // is the shortest row. After this assignment every row from 0 to 8 is non-null, and the
        // table holds 346 IDs in all (55 + 15 + 61 + 36 + 40 + 40 + 40 + 53 + 6). No ID repeats
        // within a row, but each icon ID appears in both arrays.
        categoryStickers[8] = new int[]{
                R.drawable.sticker_flower_1,
                R.drawable.sticker_flower_2,
                R.drawable.sticker_flower_3,
                R.drawable.sticker_flower_4,
                R.drawable.sticker_flower_5,
                R.drawable.sticker_flower_6
        };
    }
}
