/*
 * Extracts zip archives into a directory, and reads a numeric manifest value straight from a
 * module's zip without extracting it. The public unzip opens the file and hands the stream to the
 * private unzip, which writes each entry after resolveEntry checks its path. Any exception there
 * ends extraction and returns false, and entries already written stay on disk. readZipManifest
 * scans a module's archive for one named entry and parses its text as a Long.
 */
package com.telbeza.skillshub.runtime.module.utils;

import android.content.Context;

import com.telbeza.skillshub.api.module.utils.ParameterVerifier;
import com.telbeza.skillshub.runtime.module.config.DevConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipUtils {

    private static final String TAG = ZipUtils.class.getName();
    private static final String ZIP_EXTENSION = ".zip";

    private static boolean unzip(Context context, InputStream in, String unzipLocationDir) {
        try {
            ZipInputStream zin = new ZipInputStream(in);

            byte buffer[] = new byte[DevConfig.ZIP_READ_BUFFER_SIZE];

            ZipEntry entry = null;

            // getNextEntry positions the stream at that entry's data, so the inner read loop
            // copies exactly one entry and sees -1 at its end.
            while ((entry = zin.getNextEntry()) != null) {
                File f = resolveEntry(unzipLocationDir, entry.getName());
                if (entry.isDirectory()) {
                    FileUtils.checkAndCreateDirectory(unzipLocationDir + File.separator + entry.getName());
                } else {
                    f.getParentFile().mkdirs();

                    FileOutputStream fos = new FileOutputStream(
                            unzipLocationDir + File.separator + entry.getName());

                    for (int bytesRead; (bytesRead = zin.read(buffer)) != -1; ) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    fos.close();
                }
            }
            zin.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Canonical paths resolve .. segments. An entry named ../x under base /data/mods therefore
     * lands outside /data/mods/ and throws, which aborts the whole archive. The trailing separator
     * keeps a sibling such as /data/mods2 from passing the prefix test.
     */
    private static File resolveEntry(String unzipLocationDir, String entryName) throws IOException {
        String basePath = new File(unzipLocationDir).getCanonicalPath();
        File target = new File(unzipLocationDir + File.separator + entryName);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Null or empty arguments are rejected by ParameterVerifier. A missing zip throws
     * FileNotFoundException to the caller instead of returning false.
     */
    public static boolean unzip(Context context, String zipFileName, String unzipLocationDir) throws FileNotFoundException {
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        ParameterVerifier.verifyNonEmptyString(zipFileName, "Zip filename cannot be null");
        ParameterVerifier.verifyNonEmptyString(unzipLocationDir, "Destination zip directory cannot be null");

            InputStream in = new FileInputStream(zipFileName);
            return unzip(context, in, unzipLocationDir);
    }

    /**
     * Returns 0L when no moduleId.zip exists in the app files directory. It returns null on
     * FileNotFoundException, or when the named entry is absent or empty. Otherwise it returns the
     * entry text parsed as a Long.
     */
    public static Long readZipManifest(Context context, String moduleId, String manifestFilePath) {
        Long manifestNumber = null;
        String manifestContent = "";
        File zipFile = new File(ModuleSchemaHelper.getModuleZipPath(context, moduleId));
        FileInputStream fin = null;
        BufferedInputStream bin = null;
        ZipInputStream zin = null;
        try {
            File dirFiles = context.getFilesDir();
            File f = new File(dirFiles, moduleId + ZIP_EXTENSION);
            boolean isExist = f.exists();
            if (isExist) {
                fin = new FileInputStream(zipFile);
                bin = new BufferedInputStream(fin);
                zin = new ZipInputStream(bin);
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    if (ze.getName().equals(manifestFilePath)) {
                        byte[] buffer = new byte[1];
                        while (zin.read(buffer) != -1) {
                            manifestContent += new String(buffer);
                        }
                        break;
                    }
                }
                // Only line feeds are stripped, so "42\n" becomes "42" and parses to 42L. Other
                // non-digit text makes Long.valueOf throw NumberFormatException, which the
                // IOException handlers do not catch.
                manifestContent = manifestContent.replace("\n", "");
                if (!"".equals(manifestContent)) manifestNumber = Long.valueOf(manifestContent);
            } else {
                return 0L;
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the ZipInputStream also closes the buffered and file streams it wraps, so
            // fin is closed on its own only when the zip stream was never created.
            try {
                if (zin != null) zin.close();
                else if (fin != null) fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return manifestNumber;
    }
}
