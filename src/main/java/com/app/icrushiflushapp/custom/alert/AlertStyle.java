/*
 * Holds a banner's background and text colours as ARGB ints and its display time in milliseconds;
 * DEFAULT shows for 3000 ms.
 */
package com.app.icrushiflushapp.custom.alert;

/**
 * Look and duration of a banner made by AlertBuilder.
 */
public enum AlertStyle {
    DEFAULT(0xFFFF4444, 0xFFFFFFFF, 3000);

    final int backgroundColor;
    final int textColor;
    final int durationMs;

    AlertStyle(int backgroundColor, int textColor, int durationMs) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.durationMs = durationMs;
    }
}
