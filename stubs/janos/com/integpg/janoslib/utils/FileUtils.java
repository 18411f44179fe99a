/*
 * Replacement for the unit library's file helpers.
 */
package com.integpg.janoslib.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {

    public static String readAllText(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * Appends the bytes, creating the file when it is missing.
     */
    public static void appendAllBytes(String path, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(bytes);
        }
    }
}
