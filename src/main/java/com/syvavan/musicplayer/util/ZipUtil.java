package com.syvavan.musicplayer.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil
{
    private static int extractedEntries;

    public static void printError(final String str) {
        System.out.println();
        System.out.println("ZipUtil: Error");
        System.out.println(str);
        System.out.println();
    }

    /**
     * Canonical paths resolve ".." and links; the trailing separator stops "/a/bc" from passing as
     * inside "/a/b".
     */
    private static boolean isInsideDirectory(final File base, final File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns 0 on success and -1 on any failure; entries written before a failure stay on disk.
     */
    public static int unzip(final String s, final String s2) {
        final byte[] b = new byte[2048];
        try {
            final ZipFile zipFile = new ZipFile(s);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); entries.nextElement()) {}
            zipFile.close();
            final ZipFile zipFile2 = new ZipFile(s);
            final Enumeration<? extends ZipEntry> entries2 = zipFile2.entries();
            while (entries2.hasMoreElements()) {
                final ZipEntry zipEntry = entries2.nextElement();
                final String string = s2 + "/" + zipEntry.getName();
                // Every entry path is checked before writing so names like "../x" cannot land
                // outside s2.
                if (!isInsideDirectory(new File(s2 + "/"), new File(string))) {
                    printError("Entry is outside of the target directory: " + zipEntry.getName());
                    zipFile2.close();
                    return -1;
                }
                if (zipEntry.isDirectory()) {
                    // mkdirs returns false when the directory already exists, which is no failure.
                    if (new File(string).mkdirs() || new File(string).isDirectory()) {
                        continue;
                    }
                    printError("Failed to make directory structure for " + string);
                    zipFile2.close();
                    return -1;
                } else {
                    // Archives need not list a folder before its files, so the parent is made here.
                    new File(string).getParentFile().mkdirs();
                    final CheckedOutputStream out = new CheckedOutputStream(new FileOutputStream(string), new CRC32());
                    final BufferedOutputStream destination = new BufferedOutputStream(out);

                    final BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile2.getInputStream(zipEntry));
                    while (true) {
                        final int read = bufferedInputStream.read(b, 0, b.length);
                        if (read == -1) {
                            break;
                        }
                        destination.write(b, 0, read);
                    }
                    bufferedInputStream.close();
                    destination.flush();
                    destination.close();
                    // Gives the extracted file the timestamp stored in the archive.
                    new File(string).setLastModified(zipEntry.getTime());
                    ++ZipUtil.extractedEntries;
                }
            }
            zipFile2.close();
        }
        catch (IOException ex) {
            printError(ex.toString());
            return -1;
        }
        return 0;
    }
}
