/*
 * Holds fixed int id arrays, one per group, plus int constants that name positions inside those
 * arrays; nothing here reads them, so callers pair a constant with the array sharing its name
 * prefix, as in popupAttrs[popupAttrsIndex36]. Each constant N lies in 0..length-1 of its array,
 * and every array is sorted ascending. The same id can sit in several arrays at different
 * positions, so an index taken from one group is never valid for another. Adding or removing an
 * array entry shifts every later position, so the constants for that array must be renumbered in
 * the same change.
 */
package app.resource.ids;

/**
 * Every member is static and final, so the class is only a namespace and no instance is ever
 * needed. The int constants are compile-time constants that Java inlines into calling classes, so
 * changing one of their values also requires recompiling those callers. The arrays are not
 * inlined; callers read them at run time.
 */
public final class AttributeIdTable {

    // Indices into the attribute arrays below
    public static final int buttonAttrsIndex5 = 5;
    /**
     * popupAttrs has 41 entries, so valid positions run 0 to 40; position 31 holds 2130968942.
     */
    public static final int popupAttrsIndex31 = 31;
    /**
     * colorAttrs has 62 entries, so valid positions run 0 to 61; position 35 holds 2130969016.
     */
    public static final int colorAttrsIndex35 = 35;
    public static final int buttonAttrsIndex6 = 6;
    public static final int popupAttrsIndex32 = 32;
    /**
     * textInputAttrs has 21 entries. Its entry at position 0, 16842964, is also baseAttrs[0], but
     * this constant is only meant for textInputAttrs.
     */
    public static final int textInputAttrsIndex0 = 0;
    public static final int menuAttrsIndex0 = 0;
    /**
     * materialAttrs has 16 entries: its first twelve ids are below 2130968995 and the last four
     * are at or above it, with positions 0 to 15.
     */
    public static final int materialAttrsIndex0 = 0;
    public static final int colorAttrsIndex36 = 36;
    public static final int buttonAttrsIndex7 = 7;
    public static final int popupAttrsIndex33 = 33;
    public static final int textInputAttrsIndex1 = 1;
    public static final int menuAttrsIndex1 = 1;
    public static final int materialAttrsIndex1 = 1;
    public static final int colorAttrsIndex37 = 37;
    public static final int buttonAttrsIndex8 = 8;
    public static final int popupAttrsIndex34 = 34;
    public static final int textInputAttrsIndex2 = 2;
    public static final int menuAttrsIndex2 = 2;
    public static final int materialAttrsIndex2 = 2;
    public static final int colorAttrsIndex38 = 38;
    public static final int buttonAttrsIndex9 = 9;
    public static final int popupAttrsIndex35 = 35;
    public static final int textInputAttrsIndex3 = 3;
    public static final int materialAttrsIndex3 = 3;
    public static final int colorAttrsIndex39 = 39;
    public static final int buttonAttrsIndex10 = 10;
    public static final int popupAttrsIndex36 = 36;
    public static final int textInputAttrsIndex4 = 4;
    /**
     * dividerItemAttrs has a single entry, so 0 is its only valid position.
     */
    public static final int dividerItemAttrsIndex0 = 0;
    public static final int materialAttrsIndex4 = 4;
    public static final int colorAttrsIndex40 = 40;
    public static final int buttonAttrsIndex11 = 11;
    public static final int popupAttrsIndex38 = 38;
    public static final int textInputAttrsIndex5 = 5;
    public static final int materialAttrsIndex5 = 5;
    public static final int colorAttrsIndex41 = 41;
    public static final int popupAttrsIndex39 = 39;
    public static final int textInputAttrsIndex6 = 6;
    /**
     * ratingAttrs has 10 entries, positions 0 to 9.
     */
    public static final int ratingAttrsIndex0 = 0;
    public static final int materialAttrsIndex6 = 6;
    public static final int colorAttrsIndex42 = 42;
    /**
     * toolbarAttrs has 13 entries. Its last two ids, 2130969322 and 2130969325 at positions 11 and
     * 12, also appear in popupAttrs, textInputAttrs, bottomSheetAttrs and colorAttrs at other
     * positions. For example, 2130969322 is at popupAttrs[36], textInputAttrs[17],
     * bottomSheetAttrs[0] and colorAttrs[52].
     */
    public static final int toolbarAttrsIndex0 = 0;
    public static final int popupAttrsIndex40 = 40;
    public static final int textInputAttrsIndex7 = 7;
    public static final int ratingAttrsIndex1 = 1;
    public static final int materialAttrsIndex7 = 7;
    public static final int colorAttrsIndex43 = 43;
    public static final int toolbarAttrsIndex1 = 1;
    public static final int textInputAttrsIndex8 = 8;
    public static final int ratingAttrsIndex2 = 2;
    public static final int materialAttrsIndex8 = 8;
    public static final int colorAttrsIndex44 = 44;
    public static final int toolbarAttrsIndex2 = 2;
    /**
     * spinnerAttrs has 7 entries, positions 0 to 6.
     */
    public static final int spinnerAttrsIndex0 = 0;
    public static final int textInputAttrsIndex9 = 9;
    public static final int ratingAttrsIndex3 = 3;
    public static final int materialAttrsIndex9 = 9;
    public static final int colorAttrsIndex45 = 45;
    public static final int toolbarAttrsIndex3 = 3;
    public static final int spinnerAttrsIndex1 = 1;
    public static final int textInputAttrsIndex10 = 10;
    public static final int ratingAttrsIndex4 = 4;
    public static final int materialAttrsIndex10 = 10;
    public static final int colorAttrsIndex46 = 46;
    public static final int toolbarAttrsIndex4 = 4;
    public static final int spinnerAttrsIndex2 = 2;
    public static final int textInputAttrsIndex11 = 11;
    public static final int ratingAttrsIndex5 = 5;
    public static final int materialAttrsIndex12 = 12;
    public static final int colorAttrsIndex47 = 47;
    public static final int toolbarAttrsIndex5 = 5;
    public static final int spinnerAttrsIndex3 = 3;
    public static final int textInputAttrsIndex12 = 12;
    public static final int ratingAttrsIndex6 = 6;
    public static final int materialAttrsIndex14 = 14;
    public static final int colorAttrsIndex48 = 48;
    public static final int toolbarAttrsIndex6 = 6;
    public static final int spinnerAttrsIndex4 = 4;
    public static final int textInputAttrsIndex13 = 13;
    public static final int ratingAttrsIndex7 = 7;
    public static final int colorAttrsIndex49 = 49;
    public static final int toolbarAttrsIndex7 = 7;
    public static final int spinnerAttrsIndex5 = 5;
    public static final int textInputAttrsIndex14 = 14;
    public static final int ratingAttrsIndex8 = 8;
    /**
     * rippleAttrs has a single entry, so 0 is its only valid position.
     */
    public static final int rippleAttrsIndex0 = 0;
    public static final int colorAttrsIndex50 = 50;
    public static final int toolbarAttrsIndex8 = 8;
    public static final int spinnerAttrsIndex6 = 6;
    public static final int textInputAttrsIndex15 = 15;
    public static final int ratingAttrsIndex9 = 9;
    public static final int colorAttrsIndex51 = 51;
    public static final int toolbarAttrsIndex9 = 9;
    public static final int textInputAttrsIndex16 = 16;
    public static final int colorAttrsIndex0 = 0;
    public static final int colorAttrsIndex54 = 54;
    public static final int toolbarAttrsIndex10 = 10;
    /**
     * tabLayoutAttrs has 17 entries, positions 0 to 16.
     */
    public static final int tabLayoutAttrsIndex0 = 0;
    public static final int textInputAttrsIndex19 = 19;
    /**
     * imageAttrs has 8 entries. imageAttrs[4] is 2130968644, the same id as buttonAttrs[0],
     * toolbarAttrs[1] and textInputAttrs[6], which shows how one id gets a different index in each
     * group.
     */
    public static final int imageAttrsIndex0 = 0;
    public static final int colorAttrsIndex1 = 1;
    public static final int colorAttrsIndex55 = 55;
    public static final int toolbarAttrsIndex11 = 11;
    public static final int tabLayoutAttrsIndex1 = 1;
    public static final int textInputAttrsIndex20 = 20;
    public static final int imageAttrsIndex1 = 1;
    public static final int colorAttrsIndex2 = 2;
    public static final int colorAttrsIndex56 = 56;
    public static final int tabLayoutAttrsIndex2 = 2;
    public static final int imageAttrsIndex2 = 2;
    public static final int colorAttrsIndex3 = 3;
    public static final int colorAttrsIndex57 = 57;
    public static final int popupAttrsIndex0 = 0;
    public static final int tabLayoutAttrsIndex3 = 3;
    /**
     * sliderAttrs has 9 entries, positions 0 to 8; position 1 holds 2130968893.
     */
    public static final int sliderAttrsIndex1 = 1;
    public static final int imageAttrsIndex3 = 3;
    public static final int colorAttrsIndex4 = 4;
    public static final int colorAttrsIndex58 = 58;
    public static final int popupAttrsIndex1 = 1;
    public static final int tabLayoutAttrsIndex4 = 4;
    public static final int sliderAttrsIndex2 = 2;
    public static final int imageAttrsIndex4 = 4;
    public static final int colorAttrsIndex5 = 5;
    public static final int colorAttrsIndex59 = 59;
    public static final int popupAttrsIndex2 = 2;
    public static final int tabLayoutAttrsIndex5 = 5;
    public static final int sliderAttrsIndex3 = 3;
    public static final int imageAttrsIndex5 = 5;
    public static final int colorAttrsIndex6 = 6;
    public static final int colorAttrsIndex60 = 60;
    public static final int popupAttrsIndex3 = 3;
    public static final int tabLayoutAttrsIndex6 = 6;
    public static final int sliderAttrsIndex4 = 4;
    public static final int imageAttrsIndex6 = 6;
    public static final int colorAttrsIndex7 = 7;
    public static final int colorAttrsIndex61 = 61;
    public static final int popupAttrsIndex4 = 4;
    public static final int tabLayoutAttrsIndex7 = 7;
    public static final int sliderAttrsIndex5 = 5;
    public static final int imageAttrsIndex7 = 7;
    public static final int colorAttrsIndex8 = 8;
    public static final int popupAttrsIndex5 = 5;
    public static final int tabLayoutAttrsIndex8 = 8;
    public static final int sliderAttrsIndex6 = 6;
    public static final int colorAttrsIndex9 = 9;
    /**
     * stateAttrs has 3 entries. Its first id, 16842804, is also popupAttrs[0] and menuAttrs[0], so
     * all three arrays read that id with index 0.
     */
    public static final int stateAttrsIndex0 = 0;
    /**
     * baseAttrs has 8 entries, positions 0 to 7.
     */
    public static final int baseAttrsIndex0 = 0;
    public static final int popupAttrsIndex6 = 6;
    public static final int tabLayoutAttrsIndex9 = 9;
    public static final int sliderAttrsIndex7 = 7;
    /**
     * tooltipAttrs has 25 entries, positions 0 to 24.
     */
    public static final int tooltipAttrsIndex0 = 0;
    public static final int colorAttrsIndex10 = 10;
    public static final int stateAttrsIndex1 = 1;
    public static final int baseAttrsIndex1 = 1;
    public static final int popupAttrsIndex7 = 7;
    public static final int tabLayoutAttrsIndex10 = 10;
    public static final int sliderAttrsIndex8 = 8;
    public static final int tooltipAttrsIndex1 = 1;
    public static final int colorAttrsIndex11 = 11;
    public static final int stateAttrsIndex2 = 2;
    public static final int baseAttrsIndex2 = 2;
    public static final int popupAttrsIndex8 = 8;
    public static final int tabLayoutAttrsIndex11 = 11;
    public static final int tooltipAttrsIndex2 = 2;
    public static final int colorAttrsIndex12 = 12;
    public static final int baseAttrsIndex3 = 3;
    public static final int popupAttrsIndex9 = 9;
    public static final int tabLayoutAttrsIndex12 = 12;
    /**
     * progressAttrs has 10 entries. Its positions 0 to 3 hold the same four ids as textInputAttrs
     * positions 1 to 4, so the two groups are offset by one for those ids.
     */
    public static final int progressAttrsIndex0 = 0;
    public static final int tooltipAttrsIndex3 = 3;
    public static final int colorAttrsIndex13 = 13;
    public static final int baseAttrsIndex4 = 4;
    public static final int popupAttrsIndex10 = 10;
    public static final int tabLayoutAttrsIndex13 = 13;
    public static final int progressAttrsIndex1 = 1;
    public static final int tooltipAttrsIndex4 = 4;
    public static final int colorAttrsIndex14 = 14;
    public static final int baseAttrsIndex5 = 5;
    public static final int popupAttrsIndex11 = 11;
    public static final int tabLayoutAttrsIndex14 = 14;
    public static final int progressAttrsIndex2 = 2;
    public static final int tooltipAttrsIndex5 = 5;
    public static final int colorAttrsIndex15 = 15;
    public static final int baseAttrsIndex6 = 6;
    public static final int popupAttrsIndex12 = 12;
    public static final int tabLayoutAttrsIndex15 = 15;
    public static final int progressAttrsIndex3 = 3;
    public static final int tooltipAttrsIndex6 = 6;
    public static final int colorAttrsIndex16 = 16;
    public static final int baseAttrsIndex7 = 7;
    public static final int popupAttrsIndex13 = 13;
    public static final int tabLayoutAttrsIndex16 = 16;
    public static final int progressAttrsIndex4 = 4;
    public static final int tooltipAttrsIndex7 = 7;
    public static final int colorAttrsIndex17 = 17;
    public static final int popupAttrsIndex14 = 14;
    public static final int progressAttrsIndex5 = 5;
    public static final int tooltipAttrsIndex8 = 8;
    public static final int colorAttrsIndex18 = 18;
    public static final int dividerAttrsIndex0 = 0;
    public static final int popupAttrsIndex15 = 15;
    /**
     * switchAttrs has two entries, positions 0 and 1.
     */
    public static final int switchAttrsIndex0 = 0;
    public static final int progressAttrsIndex6 = 6;
    public static final int tooltipAttrsIndex9 = 9;
    public static final int colorAttrsIndex19 = 19;
    public static final int dividerAttrsIndex1 = 1;
    public static final int popupAttrsIndex16 = 16;
    public static final int switchAttrsIndex1 = 1;
    public static final int progressAttrsIndex7 = 7;
    public static final int tooltipAttrsIndex10 = 10;
    public static final int colorAttrsIndex20 = 20;
    public static final int popupAttrsIndex17 = 17;
    public static final int progressAttrsIndex8 = 8;
    public static final int tooltipAttrsIndex11 = 11;
    public static final int colorAttrsIndex21 = 21;
    /**
     * checkableAttrs has 7 entries, positions 0 to 6.
     */
    public static final int checkableAttrsIndex0 = 0;
    public static final int popupAttrsIndex18 = 18;
    public static final int chipAttrsIndex0 = 0;
    public static final int progressAttrsIndex9 = 9;
    public static final int tooltipAttrsIndex12 = 12;
    public static final int colorAttrsIndex22 = 22;
    public static final int checkableAttrsIndex1 = 1;
    public static final int popupAttrsIndex19 = 19;
    public static final int chipAttrsIndex1 = 1;
    public static final int tooltipAttrsIndex13 = 13;
    public static final int colorAttrsIndex23 = 23;
    public static final int checkableAttrsIndex2 = 2;
    public static final int popupAttrsIndex20 = 20;
    public static final int cardAttrsIndex0 = 0;
    public static final int tooltipAttrsIndex14 = 14;
    public static final int colorAttrsIndex24 = 24;
    public static final int checkableAttrsIndex3 = 3;
    public static final int popupAttrsIndex21 = 21;
    /**
     * badgeAttrs has a single entry, the same id as chipAttrs[0]; both are read with index 0.
     */
    public static final int badgeAttrsIndex0 = 0;
    public static final int cardAttrsIndex1 = 1;
    public static final int tooltipAttrsIndex15 = 15;
    public static final int colorAttrsIndex25 = 25;
    public static final int checkableAttrsIndex4 = 4;
    public static final int popupAttrsIndex22 = 22;
    public static final int tooltipAttrsIndex16 = 16;
    public static final int colorAttrsIndex26 = 26;
    public static final int checkableAttrsIndex5 = 5;
    public static final int popupAttrsIndex23 = 23;
    public static final int fabAttrsIndex0 = 0;
    public static final int chipGroupAttrsIndex0 = 0;
    public static final int tooltipAttrsIndex17 = 17;
    public static final int colorAttrsIndex27 = 27;
    public static final int checkableAttrsIndex6 = 6;
    public static final int popupAttrsIndex24 = 24;
    public static final int fabAttrsIndex1 = 1;
    public static final int chipGroupAttrsIndex1 = 1;
    public static final int tooltipAttrsIndex18 = 18;
    public static final int colorAttrsIndex28 = 28;
    public static final int popupAttrsIndex25 = 25;
    public static final int tooltipAttrsIndex19 = 19;
    public static final int colorAttrsIndex29 = 29;
    public static final int buttonAttrsIndex0 = 0;
    public static final int popupAttrsIndex26 = 26;
    /**
     * navigationAttrs has 3 entries, positions 0 to 2.
     */
    public static final int navigationAttrsIndex0 = 0;
    public static final int bottomSheetAttrsIndex0 = 0;
    public static final int tooltipAttrsIndex20 = 20;
    public static final int colorAttrsIndex30 = 30;
    public static final int buttonAttrsIndex1 = 1;
    public static final int popupAttrsIndex27 = 27;
    public static final int navigationAttrsIndex1 = 1;
    public static final int bottomSheetAttrsIndex1 = 1;
    public static final int tooltipAttrsIndex21 = 21;
    public static final int colorAttrsIndex31 = 31;
    public static final int buttonAttrsIndex2 = 2;
    public static final int popupAttrsIndex28 = 28;
    public static final int navigationAttrsIndex2 = 2;
    public static final int tooltipAttrsIndex22 = 22;
    public static final int colorAttrsIndex32 = 32;
    public static final int buttonAttrsIndex3 = 3;
    public static final int popupAttrsIndex29 = 29;
    public static final int searchAttrsIndex0 = 0;
    public static final int tooltipAttrsIndex23 = 23;
    public static final int colorAttrsIndex33 = 33;
    public static final int buttonAttrsIndex4 = 4;
    public static final int popupAttrsIndex30 = 30;
    /**
     * snackbarAttrs has a single entry, so 0 is its only valid position.
     */
    public static final int snackbarAttrsIndex0 = 0;
    public static final int searchAttrsIndex1 = 1;
    public static final int tooltipAttrsIndex24 = 24;
    public static final int colorAttrsIndex34 = 34;

    // Attribute arrays
    public static final int[] baseAttrs = {
        16842964, 16843919, 16844096, 2130968931, 2130968951, 2130969149,
        2130969150, 2130969364
    };
    public static final int[] dividerAttrs = { 2130969147, 2130969148 };
    public static final int[] checkableAttrs = {
        2130968636, 2130968646, 2130968648, 2130969027, 2130969199, 2130969231,
        2130969524
    };
    /**
     * buttonAttrs has 12 entries, positions 0 to 11. For example, buttonAttrsIndex5 reads
     * 2130969054 and buttonAttrsIndex11 reads the last entry, 2130969206.
     */
    public static final int[] buttonAttrs = {
        2130968644, 2130968931, 2130969046, 2130969051, 2130969053, 2130969054,
        2130969058, 2130969070, 2130969071, 2130969072, 2130969078, 2130969206
    };
    /**
     * The single id below 2130968644 sits first, which keeps the ascending order that the
     * toolbarAttrsIndex constants rely on.
     */
    public static final int[] toolbarAttrs = {
        16843840, 2130968644, 2130968655, 2130968656, 2130968657, 2130968658,
        2130968659, 2130968661, 2130968662, 2130968663, 2130969008, 2130969322,
        2130969325
    };
    /**
     * The six smaller ids come first and the larger ones follow in ascending order. Tracing
     * popupAttrsIndex36: rows of six cover positions 0 to 35, so position 36 is the first value of
     * the last row, 2130969322.
     */
    public static final int[] popupAttrs = {
        16842804, 16842904, 16842923, 16843039, 16843087, 16843237,
        2130968718, 2130968719, 2130968720, 2130968721, 2130968723, 2130968724,
        2130968725, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731,
        2130968732, 2130968733, 2130968738, 2130968739, 2130968740, 2130968742,
        2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751,
        2130968752, 2130968942, 2130969018, 2130969030, 2130969034, 2130969295,
        2130969322, 2130969325, 2130969330, 2130969439, 2130969447
    };
    /**
     * The spinnerAttrsIndex constants map to positions 0 to 6 here in order; spinnerAttrsIndex4
     * reads 2130969321.
     */
    public static final int[] spinnerAttrs = {
        2130968717, 2130968734, 2130968735, 2130968736, 2130969321, 2130969336,
        2130969337
    };
    /**
     * tabLayoutAttrsIndex16 reads the final entry, 2130969477; any entry added before it would
     * shift that position.
     */
    public static final int[] tabLayoutAttrs = {
        2130968756, 2130968757, 2130968814, 2130968952, 2130968953, 2130968954,
        2130968955, 2130968956, 2130968957, 2130968958, 2130969202, 2130969312,
        2130969314, 2130969365, 2130969465, 2130969466, 2130969477
    };
    public static final int[] switchAttrs = { 2130969091, 2130969092 };
    public static final int[] chipAttrs = { 2130968653, 2130968654 };
    public static final int[] badgeAttrs = { 2130968653 };
    public static final int[] fabAttrs = { 2130969066, 2130969155 };
    public static final int[] navigationAttrs = { 16843017, 16843264, 2130969005 };
    public static final int[] snackbarAttrs = { 16843296 };
    /**
     * With rows of six, position 18 is the first value of the last row, 2130969325, so
     * textInputAttrsIndex19 reads 2130969367 and textInputAttrsIndex20 reads 2130969368.
     */
    public static final int[] textInputAttrs = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
        2130968644, 2130968645, 2130968823, 2130968931, 2130969029, 2130969031,
        2130969032, 2130969033, 2130969035, 2130969036, 2130969295, 2130969322,
        2130969325, 2130969367, 2130969368
    };
    /**
     * sliderAttrsIndex8 reads the final entry, 2130969547.
     */
    public static final int[] sliderAttrs = {
        16843277, 2130968893, 2130968894, 2130968895, 2130968896, 2130969285,
        2130969545, 2130969546, 2130969547
    };
    /**
     * progressAttrsIndex9 reads the final entry, 2130969072, which is also buttonAttrs[9].
     */
    public static final int[] progressAttrs = {
        16843191, 16843192, 16843193, 16843194, 2130969048, 2130969059,
        2130969060, 2130969067, 2130969068, 2130969072
    };
    /**
     * cardAttrs and chipGroupAttrs hold the same two ids in the same order, but each initializer
     * builds its own array, so changing one array's contents leaves the other unchanged.
     */
    public static final int[] cardAttrs = { 2130968694, 2130969521 };
    public static final int[] chipGroupAttrs = { 2130968694, 2130969521 };
    public static final int[] bottomSheetAttrs = { 2130969322, 2130969325 };
    /**
     * searchAttrs equals menuAttrs without its first entry, so a given id is one position lower
     * here: 16844159 is searchAttrs[0] but menuAttrs[1].
     */
    public static final int[] searchAttrs = { 16844159, 2130969153 };
    public static final int[] menuAttrs = { 16842804, 16844159, 2130969153 };
    public static final int[] dividerItemAttrs = { 2130968660 };
    public static final int[] ratingAttrs = {
        2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968824,
        2130968825, 2130968826, 2130968827, 2130968828
    };
    /**
     * The first row runs from 16843039 up to 2130968645; imageAttrsIndex7 reads the last entry,
     * 2130969197.
     */
    public static final int[] imageAttrs = {
        16843039, 2130968608, 2130968621, 2130968641, 2130968644, 2130968645,
        2130968931, 2130969197
    };
    /**
     * With rows of six, positions 0 to 23 fill the first four rows, so tooltipAttrsIndex24 reads
     * the single value on the last row, 2130969408.
     */
    public static final int[] tooltipAttrs = {
        2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388,
        2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
        2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400,
        2130969401, 2130969402, 2130969403, 2130969404, 2130969406, 2130969407,
        2130969408
    };
    /**
     * The first row holds seven values, positions 0 to 6, so the rows of this array do not line up
     * with multiples of six. Tracing materialAttrsIndex12: the second row spans positions 7 to 12
     * and ends with 2130968995; materialAttrsIndex14 reads 2130969414 from the last row.
     */
    public static final int[] materialAttrs = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
        16843106, 16843107, 16843108, 16843692, 16844165, 2130968995,
        2130969003, 2130969414, 2130969442
    };
    public static final int[] rippleAttrs = { 2130969440 };
    /**
     * With rows of six, the ninth row spans positions 48 to 53, so 2130969322 sits at position 52;
     * colorAttrsIndex54 starts the tenth row with 2130969351, and colorAttrsIndex61 reads the
     * final entry, 2130969377.
     */
    public static final int[] colorAttrs = {
        16842766, 16842906, 16843088, 2130968670, 2130968671, 2130968672,
        2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
        2130968679, 2130968680, 2130968829, 2130968830, 2130968831, 2130968832,
        2130968833, 2130968834, 2130968934, 2130968935, 2130968936, 2130968937,
        2130968938, 2130968939, 2130968943, 2130968944, 2130968945, 2130968946,
        2130968947, 2130968948, 2130968949, 2130969014, 2130969015, 2130969016,
        2130969017, 2130969021, 2130969022, 2130969023, 2130969024, 2130969251,
        2130969252, 2130969253, 2130969254, 2130969255, 2130969265, 2130969266,
        2130969267, 2130969275, 2130969276, 2130969277, 2130969322, 2130969325,
        2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969375,
        2130969376, 2130969377
    };
    /**
     * stateAttrsIndex0 to stateAttrsIndex2 read these three ids in order.
     */
    public static final int[] stateAttrs = { 16842804, 2130968940, 2130968941 };

}
