/*
 * Copies the files of one asset folder to a directory on disk, streaming each through a 4 KB
 * buffer. Failures are logged, not thrown. A failed listing copies nothing, and a failed file is
 * skipped while the rest are still copied.
 */
package com.zaltanex.pocketprep.datastore;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsHelper {

    /**
     * Copies the files of the asset folder into the directory, replacing files of the same name.
     */
    public static void copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            // Creates any missing parent directories; an existing directory is left as it is.
            new File(toPath).mkdirs();
            for (String file : files) {
                // Each entry is copied as a file; subfolders are not walked into.
                copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
            }
        } catch (IOException e) {
            Log.e(AssetsHelper.class.getName(), "Can't copy " + fromAssetPath, e);
        }
    }

    private static void copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        // try-with-resources closes both streams even when a read or a write fails.
        try (InputStream in = assetManager.open(fromAssetPath);
             OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(AssetsHelper.class.getName(), "Can't copy " + fromAssetPath, e);
        }
    }
}
