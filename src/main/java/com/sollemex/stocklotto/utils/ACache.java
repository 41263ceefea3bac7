/*
 * get makes a cache subdirectory under getCacheDir, creating it if needed. put and getAsString
 * then map any key to a file named by the key's MD5 in hex. Writes replace the whole file and
 * reads return the whole file as UTF-8 text. I/O failures are printed and swallowed, so a failed
 * put stores nothing and a failed getAsString returns null.
 */
package com.sollemex.stocklotto.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of response texts in the app's cache directory, one file per key (the request URL),
 * so a failed request can fall back to the last good response.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // The result is ignored: mkdirs returns false when the directory already exists, which is
        // the usual case after the first call.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        // The stream opens without append, which truncates the file, so a second put under the
        // same key replaces the first value.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        // The buffer is sized from the file length. readFully either fills it or throws an
        // EOFException, which is an IOException, so a short read returns null rather than partial
        // text.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // A URL is no file name, so the file is named by the key's MD5.
    private File file(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger treat the digest as positive, and %032x zero-pads it, so
            // every key gives exactly 32 hex characters; a digest whose first byte is 0x0f gives a
            // name starting "0f", not "f".
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this branch is not expected to run; it turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
