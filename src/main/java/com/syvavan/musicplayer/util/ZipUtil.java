/*
 * Extracts a zip archive into a target folder and returns 0 on success or -1 at the first failure.
 * Each entry's destination is checked to stay inside the target folder, directory entries are
 * created, and file entries are streamed out through a 2048-byte buffer, with parent folders made
 * as needed. Errors are reported on standard output through printError. The static
 * extractedEntries counter is never reset, so it totals extracted files across all calls.
 */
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

    public static void printError(final String message) {
        System.out.println();
        System.out.println("ZipUtil: Error");
        System.out.println(message);
        System.out.println();
    }

    /**
     * Canonical paths resolve .. segments and symbolic links; the trailing separator stops a
     * sibling such as /data/outx from passing the prefix test for /data/out.
     */
    private static boolean isInsideDirectory(final File base, final File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    public static int unzip(final String zipPath, final String targetDir) {
        final byte[] buffer = new byte[2048];
        try {
            // An archive that is missing or unreadable throws here, and the catch returns -1.
            final ZipFile zipFile = new ZipFile(zipPath);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); entries.nextElement()) {}
            zipFile.close();
            final ZipFile zipFile2 = new ZipFile(zipPath);
            final Enumeration<? extends ZipEntry> entries2 = zipFile2.entries();
            while (entries2.hasMoreElements()) {
                final ZipEntry zipEntry = entries2.nextElement();
                final String entryPath = targetDir + "/" + zipEntry.getName();
                // Every entry path is checked before writing so names like "../x" cannot land
                // outside targetDir.
                if (!isInsideDirectory(new File(targetDir + "/"), new File(entryPath))) {
                    printError("Entry is outside of the target directory: " + zipEntry.getName());
                    zipFile2.close();
                    return -1;
                }
                if (zipEntry.isDirectory()) {
                    // mkdirs returns false when the directory already exists, which is no failure.
                    if (new File(entryPath).mkdirs() || new File(entryPath).isDirectory()) {
                        continue;
                    }
                    printError("Failed to make directory structure for " + entryPath);
                    zipFile2.close();
                    return -1;
                } else {
                    // Archives need not list a folder before its files, so the parent is made here.
                    new File(entryPath).getParentFile().mkdirs();
                    // CheckedOutputStream keeps a CRC32 value updated over every byte written.
                    final CheckedOutputStream out = new CheckedOutputStream(new FileOutputStream(entryPath), new CRC32());
                    final BufferedOutputStream destination = new BufferedOutputStream(out);

                    final BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile2.getInputStream(zipEntry));
                    // read returns up to 2048 bytes, or -1 at the end of the entry; only the bytes
                    // read are written, since the last chunk is usually partial.
                    while (true) {
                        final int read = bufferedInputStream.read(buffer, 0, buffer.length);
                        if (read == -1) {
                            break;
                        }
                        destination.write(buffer, 0, read);
                    }
                    bufferedInputStream.close();
                    destination.flush();
                    destination.close();
                    // The extracted file takes the modification time stored in the archive.
                    new File(entryPath).setLastModified(zipEntry.getTime());
                    // Only file entries are counted, not directories.
                    ++ZipUtil.extractedEntries;
                }
            }
            zipFile2.close();
        }
        catch (IOException ex) {
            // Files extracted before the failure are left in place.
            printError(ex.toString());
            return -1;
        }
        return 0;
    }
}
