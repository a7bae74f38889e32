package com.calnovan.codepush;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

/**
 * File helpers for downloading, unpacking and installing update packages.
 */
public class FileUtils {

    public static boolean fileAtPathExists(String filePath) {
        return new File(filePath).exists();
    }

    public static void deleteDirectoryAtPath(String directoryPath) {
        deleteFileOrFolderSilently(new File(directoryPath));
    }

    public static void deleteFileAtPathSilently(String path) {
        deleteFileOrFolderSilently(new File(path));
    }

    /** Deletes a file or a folder with everything in it; failures are only logged. */
    public static void deleteFileOrFolderSilently(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolderSilently(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Timber.e("Error deleting file %s", file.getAbsolutePath());
        }
    }

    /** Copies everything inside sourceDirectoryPath into destinationDirectoryPath, recursively. */
    public static void copyDirectoryContents(String sourceDirectoryPath, String destinationDirectoryPath) throws IOException {
        File sourceDir = new File(sourceDirectoryPath);
        File destDir = new File(destinationDirectoryPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File[] children = sourceDir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) {
                copyDirectoryContents(child.getPath(), target.getPath());
            } else {
                try (InputStream in = new FileInputStream(child)) {
                    writeStream(in, target);
                }
            }
        }
    }

    /** Extracts the zip file into destination, which is emptied first. */
    public static void unzipFile(File zipFile, String destination) throws IOException {
        File destinationFolder = new File(destination);
        deleteFileOrFolderSilently(destinationFolder);
        destinationFolder.mkdirs();
        String destinationRoot = destinationFolder.getCanonicalPath() + File.separator;
        try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                File file = new File(destinationFolder, entry.getName());
                if (!file.getCanonicalPath().startsWith(destinationRoot)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    writeStream(zipStream, file);
                }
            }
        }
    }

    private static void writeStream(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
