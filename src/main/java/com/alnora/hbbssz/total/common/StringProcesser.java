/*
 * Text helpers: turns a byte count into a short readable size, and reads a whole file as a UTF-8
 * string.
 */
package com.alnora.hbbssz.total.common;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class StringProcesser {

    /**
     * readable size of a byte count: B, K, M or G
     */
    public static String processByte(long bytes) {
        // Each unit is 1024 times the last: 1536 bytes give "1.5K", and 1048576 give "1M" because
        // "0.#" drops a zero decimal.
        DecimalFormat df = new DecimalFormat("0.#");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "K";
        } else if (bytes < 1024 * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "M";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "G";
    }

    public static String fileToString(File file) throws IOException {
        // The buffer is sized from file.length(); readFully fills it exactly, or throws
        // EOFException if the file turns out shorter.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }
}
