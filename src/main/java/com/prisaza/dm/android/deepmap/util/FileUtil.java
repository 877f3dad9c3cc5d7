package com.prisaza.dm.android.deepmap.util;

import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File copy helpers
 *
 */

class FileUtil {

    private static final String TAG = "sdk::FileUtil";

    /**
     * Copies directory with files to destination directory
     *
     * @param srcDir       - file or directory
     * @param dstDirectory - directory
     */
    static void copyDirectoryToDirectory(File srcDir, File dstDirectory) throws IOException {
        Log.i(TAG, "copyDirectoryToDirectory: " + srcDir);

        // A plain file falls through to copyFile, so dstDirectory is then treated as the target
        // file path.
        if (srcDir.isDirectory()) {
            if (!dstDirectory.exists()) {
                // The mkdir result is ignored; only the missing leaf is created, so a missing
                // parent makes the later copies fail.
                dstDirectory.mkdir();
            }

            // The names come from list() but the count from listFiles(); both must see the same
            // entries or children[i] can run past the array.
            String[] children = srcDir.list();
            int count = srcDir.listFiles().length;
            for (int i = 0; i < count; i++) {
                // Recursion mirrors each child name under the destination, so the tree shape is
                // kept.
                copyDirectoryToDirectory(new File(srcDir, children[i]),
                        new File(dstDirectory, children[i]));
            }
        } else {
            copyFile(srcDir, dstDirectory);
        }
    }

    /**
     * Copies srcFile to dstFile with help of the inputStream/outputStream api
     *
     * @param srcFile - source File (which will be copied)
     * @param dstFile - destination File (where srcFile will be copied)
     */
    private static void copyFile(File srcFile, File dstFile) throws IOException {
        // A null file makes the copy a silent no-op rather than an error.
        if (srcFile == null || dstFile == null) {
            return;
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = SentryFileInputStream.Factory.create(new FileInputStream(srcFile), srcFile);
            outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(dstFile), dstFile);

            // The 4096-byte buffer is reused; only the first len bytes of each read are written,
            // so a short last chunk is not padded.
            byte[] data = new byte[4096];
            int len;
            while ((len = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, len);
            }
        } catch (Exception e) {
            // Any failure is logged and passed on, so callers learn that the copy stopped part way.
            SentryLogcatAdapter.e("DeepMap", e.getMessage());
            throw new IOException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    // Flush before close so buffered bytes reach the file; each stream is closed
                    // in its own try so one failure does not leak the other.
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
