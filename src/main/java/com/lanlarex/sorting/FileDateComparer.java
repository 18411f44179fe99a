/*
 * Orders files newest first: if f1 was modified at 200 and f2 at 100, compare returns -1, so f1
 * sorts ahead, and equal times give 0.
 */
package com.lanlarex.sorting;

import java.io.File;

public class FileDateComparer implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        int result = 0;
        if (f1.lastModified() < f2.lastModified()) { result = 1; }
        if (f1.lastModified() > f2.lastModified()) { result = -1; }
        return result;
    }
}
