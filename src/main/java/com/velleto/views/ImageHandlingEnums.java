/*
 * Groups the option sets the image editor offers: crop modes, turn and flip directions, and color
 * filters.
 */
package com.velleto.views;

public class ImageHandlingEnums {
    public static enum Crop {
        RESET, MAGAZINE, CONFIRM
    }

    public static enum Rotate {RESET,RIGHT, LEFT, UPDOWN, LEFTRIGHT}

    public static enum Filter {
        RESET, BLACK_WHITE, GRAY_WHITE, OLD, FROSTED, SKETCH, LOMO
    }
}
