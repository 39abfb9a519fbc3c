/*
 * Closes any number of streams, skipping nulls and swallowing IOException, so a finally block can
 * release half-opened resources.
 */
package com.garleria.dreamutils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
