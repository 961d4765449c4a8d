/*
 * Lists the three directions SwipyRefreshLayout supports, each with an int code from 0 to 2, and
 * maps a code back to its direction.
 */
package com.ixtevan.swipylayout;

/**
 * Simple Enum class for the directions supported by
 * SwipyRefreshLayout
 *
 */
public enum SwipyRefreshLayoutDirection {
    TOP(0),
    BOTTOM(1),
    BOTH(2);

    private int mValue;

    private SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }

    /**
     * Checks each constant in turn, so an unknown code such as 7 falls through to BOTH instead of
     * failing.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }

        return BOTH;
    }
}
