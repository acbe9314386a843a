package com.android.volley.a;

/** Base of the response models: a field to compare and sort them by. */
public interface d<T> extends Comparable<T> {
    String getCompareField();
}
