package com.android.volley.model;

/** Base of the response models: a field to compare and sort them by. */
public interface ComparableModel<T> extends Comparable<T> {
    String getCompareField();
}
