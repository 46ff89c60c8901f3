/*
 * Static helpers for paths under the modules store: reading a file as text, listing
 * subdirectories, creating folders, deleting files or whole trees, and copying one file. Reading
 * and copying both stream through the one private copy loop. Only readFile declares IOException;
 * the other helpers report failure through a false or an empty result.
 */
package com.telbeza.skillshub.runtime.module.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for the modules store.
 */
public abstract class FileUtils {

    /**
     * Returns the whole file as UTF-8 text, line breaks included.
     */
    public static String readFile(Context context, String absolutePath) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(absolutePath)) {
            copy(in, content);
        }
        // Decoding once, after every byte is read, keeps a multi-byte UTF-8 character whole even
        // when it straddles two buffer reads.
        return content.toString("UTF-8");
    }

    public static boolean checkIfExist(String path) {
        return new File(path).exists();
    }

    /**
     * Names of the directories directly under dir; empty when dir cannot be listed.
     */
    public static List<String> getChildDirList(Context context, String dir) {
        List<String> names = new ArrayList<String>();
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) names.add(child.getName());
            }
        }
        return names;
    }

    public static void checkAndCreateDirectory(String dir) {
        File directory = new File(dir);
        // Creates any missing parents too; an existing directory is left as it is.
        if (!directory.exists()) directory.mkdirs();
    }

    public static boolean deleteFile(File file) {
        // Returns false both when the file is absent and when deletion fails.
        return file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Deletes the directory with everything under it.
     */
    public static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file or an unreadable directory; then no children are
        // visited and dir.delete() alone decides the result.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied before their parent, since delete only removes empty
                // directories; their own results are ignored, so the return value reflects only
                // dir.
                if (child.isDirectory()) deleteDir(child);
                else child.delete();
            }
        }
        return dir.delete();
    }

    /**
     * Copies src over dst, creating dst's folder; false when the copy fails.
     */
    public static boolean copyFile(File src, File dst) {
        dst.getParentFile().mkdirs();
        // FileOutputStream truncates an existing dst, and try-with-resources closes both streams
        // even when copy throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        // Only the bytes read are written, since the last chunk is usually partial: a 10000-byte
        // file goes as 4096, 4096 and 1808.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }
}
