package com.garleria.dreamutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public interface OverwritePolicy {
        boolean shouldOverwrite();
    }

    /**
     * Copies src to dest, making dest's folder. An existing dest is kept, and counts as copied,
     * unless the policy says to overwrite it. False when the copy fails.
     */
    public static boolean copyFile(File src, File dest, OverwritePolicy policy) {
        if (dest.exists() && !policy.shouldOverwrite()) return true;
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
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
}
