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
     * Copies the asset folder and its sub-folders into the directory, replacing files of the same
     * name. Returns false when an asset could not be copied.
     */
    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            new File(toPath).mkdirs();
            boolean result = true;
            for (String file : files) {
                String assetPath = fromAssetPath + "/" + file;
                String targetPath = toPath + "/" + file;
                // Only folders have entries of their own.
                if (assetManager.list(assetPath).length > 0) {
                    result &= copyAssetFolder(assetManager, assetPath, targetPath);
                } else {
                    result &= copyAsset(assetManager, assetPath, targetPath);
                }
            }
            return result;
        } catch (IOException e) {
            Log.e(AssetsHelper.class.getName(), "Can't copy " + fromAssetPath, e);
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        try (InputStream in = assetManager.open(fromAssetPath);
             OutputStream out = new FileOutputStream(toPath)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(AssetsHelper.class.getName(), "Can't copy " + fromAssetPath, e);
            return false;
        }
    }
}
