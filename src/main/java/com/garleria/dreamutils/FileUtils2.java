package com.garleria.dreamutils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils2 {

    /**
     * A null context or empty path throws. An I/O failure is only logged, and the method returns
     * "". Bytes are decoded with the platform default charset.
     */
    public static String readFileToString(Context context, String path) {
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
            result = outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
