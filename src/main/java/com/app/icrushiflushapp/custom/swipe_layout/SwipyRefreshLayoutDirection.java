/*
 * Values a SwipyRefreshLayout listener receives; the layout only ever sends TOP.
 */
package com.app.icrushiflushapp.custom.swipe_layout;

/**
 * The edge a refresh was pulled from.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
