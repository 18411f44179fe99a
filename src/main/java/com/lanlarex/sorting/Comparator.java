package com.lanlarex.sorting;

/**
 * Orders two objects for QuickSort: negative when the first goes before the second, positive when
 * it goes after, 0 when either order will do.
 */
public interface Comparator<T> {

    public int compare(T o1, T o2);

}
