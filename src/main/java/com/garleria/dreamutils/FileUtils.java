/*
 * Copies one file to another and reads a file's whole content as text, using stream loops that
 * stop at end of file; when an I/O error occurs, both log it and report failure through their
 * return value instead of throwing.
 */
package com.garleria.dreamutils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Consulted only when the destination already exists.
     */
    public interface OverwritePolicy {
        boolean shouldOverwrite();
    }

    /**
     * Copies src to dest, making dest's folder. An existing dest is kept, and counts as copied,
     * unless the policy says to overwrite it. False when the copy fails.
     */
    public static boolean copyFile(File src, File dest, OverwritePolicy policy) {
        // An existing destination left in place returns true without opening src at all.
        if (dest.exists() && !policy.shouldOverwrite()) return true;
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            // Writing just count bytes keeps a short final read from adding stale buffer bytes.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(in, out);
        }
    }

    public static String readFileToString(Context context, String path) {
        // A null context or an empty path throws; a missing or unreadable file instead yields "".
        if (context == null || TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("bad arguments!");
        }
        String result = "";
        try (InputStream is = new FileInputStream(new File(path))) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            for (int count; (count = is.read(data)) != -1; ) {
                outputStream.write(data, 0, count);
            }
            outputStream.close();
            // toString() decodes with the platform default charset.
            result = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
