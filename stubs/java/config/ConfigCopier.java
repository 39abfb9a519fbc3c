// Stand-in for the config copier library that is not served: it copies the config file's bytes
// to the destination as they are; the key is taken and nothing is decoded.
package config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigCopier {

    /**
     * False when the source can't be read or the destination written.
     */
    public static boolean copy(String srcPath, String destPath, String key) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
