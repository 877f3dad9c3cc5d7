/*
 * Unzips a zip archive, read from a file path or from the app's assets, into a directory. unzip
 * opens the source through open and copies each entry into destDir using one shared buffer. Any
 * IOException is logged and makes it return false.
 */
package com.prisaza.dm.android.utils;

import android.content.Context;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips map packages from a file or from the app's assets.
 */
public class Decompress {
    private static final String TAG = "sdk::Decompress";
    private static final String ASSETS_PREFIX = "assets://";

    private static final Decompress INSTANCE = new Decompress();

    public static Decompress getInstance() {
        return INSTANCE;
    }

    /**
     * Extracts every entry into destDir, creating folders as needed and overwriting existing
     * files.
     *
     * @param zipFile a file path, or "assets://name" for a file in the app's assets
     * @return false if the package could not be read or written
     */
    public boolean unzip(Context context, String zipFile, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(open(context, zipFile)))) {
            // Every entry must resolve under this prefix. The trailing separator stops a sibling
            // folder such as "/d2" from matching "/d". For example, the entry "../x" under "/d"
            // resolves to "/x", so it throws.
            String destPath = dest.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Zip entry outside of " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, because an archive may list a file
                // without a directory entry before it.
                file.getParentFile().mkdirs();
                try (OutputStream out = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file)) {
                    int len;
                    // zin.read gives only the current entry's bytes and returns -1 at the entry's
                    // end, so each file gets exactly its own entry.
                    while ((len = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            SentryLogcatAdapter.e(TAG, "unzip " + zipFile + " failed: " + e.getMessage());
            return false;
        }
    }

    private static InputStream open(Context context, String zipFile) throws IOException {
        if (zipFile.startsWith(ASSETS_PREFIX)) {
            return context.getAssets().open(zipFile.substring(ASSETS_PREFIX.length()));
        }
        File file = new File(zipFile);
        return SentryFileInputStream.Factory.create(new FileInputStream(file), file);
    }
}
