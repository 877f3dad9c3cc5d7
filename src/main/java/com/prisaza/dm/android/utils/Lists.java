package com.prisaza.dm.android.utils;

import java.util.List;

/**
 * List helpers. Both getters expect a non-empty list.
 */
public class Lists {

    public static <T> T getFirst(List<T> list) {
        // An empty list throws IndexOutOfBoundsException here and in getLast.
        return list.get(0);
    }

    public static <T> T getLast(List<T> list) {
        // For size 3 this reads index 2.
        return list.get(list.size() - 1);
    }
}
