package it.dallania.seta.helpers;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file reads and writes of raw bytes at an absolute path.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Writes data over the file at path. Returns false when data is null or the write fails.
     */
    public boolean saveRaw(String path, byte[] data) {
        if (path == null || data == null) return false;
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Can't write " + path, e);
            return false;
        }
    }

    /**
     * Returns the whole content of the file at path, or null when it can't be read.
     */
    public byte[] loadRaw(String path) {
        if (path == null) return null;
        try (InputStream is = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int bread;
            while ((bread = is.read(chunk)) >= 0) {
                out.write(chunk, 0, bread);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + path, e);
            return null;
        }
    }
}
