/*
 * Extracts the entries of a zip archive into a destination directory, either all of them or only
 * those whose entry name contains a substring. The String overloads turn blank paths into null,
 * and unzipFiles answers a null path with a null result. unzipFiles walks the entries and hands
 * each one to extractEntry, which checks the target path, creates the directory or file and copies
 * the bytes. Extraction stops early, returning the files gathered so far, as soon as a directory
 * or file cannot be created.
 */
package com.garleria.dreamutils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {

    public static List<File> unzip(String zipFilePath, String destDirPath) throws IOException {
        // A null pattern counts as blank, so every entry is extracted.
        return unzipMatching(zipFilePath, destDirPath, null);
    }

    /**
     * Unzip zip file and get files that contain the pattern string.
     *
     * @param zipFilePath The path of zip file.
     * @param destDirPath The path of destination directory.
     * @param pattern     The pattern of files to be unzipped.
     * @return The files.
     * @throws IOException if unzip unsuccessfully
     */
    public static List<File> unzipMatching(String zipFilePath, String destDirPath,
                                           String pattern) throws IOException {
        // A blank or null path gives a null File, so the whole call returns null rather than a
        // list.
        return unzipFiles(toFile(zipFilePath), toFile(destDirPath), pattern);
    }

    /**
     * Unzip zip file and get files that contain the pattern string.
     *
     * @param zipFile        The zip file.
     * @param destDir        The destination directory.
     * @param pattern        The pattern of files to be unzipped.
     * @return The files.
     * @throws IOException if unzip unsuccessfully
     */
    public static List<File> unzipFiles(File zipFile,
                                        File destDir,
                                        String pattern) throws IOException {
        if (zipFile == null || destDir == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        // If opening the archive throws IOException, the exception leaves before the try block, so
        // the finally close only runs for an archive that opened.
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            if (isBlank(pattern)) {
                //match all
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!extractEntry(destDir, files, zip, entry, entry.getName())) {
                        // A false result means a target could not be created; the returned list
                        // still holds that entry's File, because extractEntry adds it before
                        // trying to create it.
                        return files;
                    }
                }
            } else {
                //match name contains pattern
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    final String name = entry.getName();
                    // Plain, case-sensitive substring test on the full entry path, not a regex:
                    // pattern "img" matches both "a/img/1.png" and "bimg.txt".
                    if (!name.contains(pattern)) {
                        continue;
                    }
                    if (!extractEntry(destDir, files, zip, entry, name)) {
                        return files;
                    }
                }
            }
            return files;
        } finally {
            IoUtils.closeQuietly(zip);
        }
    }

    private static boolean extractEntry(File destDir,
                                        List<File> files,
                                        ZipFile zip,
                                        ZipEntry entry,
                                        String entryName) throws IOException {
        // Built by plain concatenation, so an entry name such as "../x" points outside destDir
        // until the path is made canonical.
        String name = destDir + File.separator + entryName;
        File file = new File(name);
        // skip entries that would land outside the destination directory
        if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
            // Skipped entries return true so the loop goes on, and they are not added to the
            // result list.
            return true;
        }
        files.add(file);
        if (entry.isDirectory()) {
            if (!ensureDirectory(file)) {
                return false;
            }
        } else {
            if (!ensureFile(file)) {
                return false;
            }
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                bis = new BufferedInputStream(zip.getInputStream(entry));
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // read may return fewer bytes than the 8192-byte buffer, so only len bytes are
                // written; -1 marks the end of the entry.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } finally {
                // Closes both streams even if the copy throws; the IOException still reaches
                // unzipFiles, whose finally block then closes the archive.
                IoUtils.closeQuietly(bis, bos);
            }
        }
        return true;
    }

    private static boolean ensureDirectory(File directory) {
        // An existing path succeeds only if it is a directory; otherwise mkdirs creates it
        // together with any missing parents.
        return directory != null && (directory.exists() ? directory.isDirectory() : directory.mkdirs());
    }

    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing file is reused and then overwritten by FileOutputStream; a directory
            // already at that path makes the entry fail.
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            // An IOException from createNewFile is printed and turned into false, which stops the
            // extraction loop.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File toFile(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * Null, empty and whitespace-only strings all count as blank: "  " is blank, " a" is not.
     */
    private static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0, N = text.length(); i < N; ++i) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
