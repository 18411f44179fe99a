package com.lanlarex.sorting;

/**
 * In-place quicksort of an array in the order a Comparator gives.
 */
public class QuickSort {

    public <T> void sort(T[] array, Comparator<T> comparator) {
        sort(array, 0, array.length - 1, comparator);
    }

    private <T> void sort(T[] array, int low, int high, Comparator<T> comparator) {
        while (low < high) {
            // Lomuto partition around the middle element, moved to the end first.
            swap(array, (low + high) >>> 1, high);
            T pivot = array[high];
            int store = low;
            for (int i = low; i < high; i++) {
                if (comparator.compare(array[i], pivot) < 0) {
                    swap(array, i, store++);
                }
            }
            swap(array, store, high);

            // Recurses into the smaller side and loops on the larger, so the stack stays shallow.
            if (store - low < high - store) {
                sort(array, low, store - 1, comparator);
                low = store + 1;
            } else {
                sort(array, store + 1, high, comparator);
                high = store - 1;
            }
        }
    }

    private static <T> void swap(T[] array, int i, int j) {
        T t = array[i];
        array[i] = array[j];
        array[j] = t;
    }

}
