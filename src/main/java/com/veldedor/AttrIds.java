/*
 * Holds five fixed arrays of integer attribute ids as public static constants, one each for
 * slider, button, recycler, chip and card attributes; the class has no methods or state beyond
 * these arrays.
 */
package com.veldedor;

/**
 * Attribute id arrays.
 */
@SuppressWarnings("ALL")
public final class AttrIds {

    public static final int[] sliderAttrIds = {2130968835, 2130968836, 2130968837, 2130968838, 2130968839,
            2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845};

    public static final int[] buttonAttrIds = {2130968915, 2130968917, 2130968918, 2130968923};

    public static final int[] recyclerAttrIds = {16843090, 2130968880, 2130968881, 2130969047, 2130969049,
            2130969057, 2130969066, 2130969073, 2130969152, 2130969156, 2130969526};

    public static final int[] chipAttrIds = {2130969154, 2130969409, 2130969443, 2130969444, 2130969445,
            2130969446};

    public static final int[] cardAttrIds = {2130968888, 2130969273, 2130969274};
}
