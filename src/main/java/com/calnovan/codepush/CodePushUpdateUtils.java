package com.calnovan.codepush;

import java.io.File;

public class CodePushUpdateUtils {

    /**
     * The path, relative to folderPath, of the first file named expectedFileName in that folder or
     * below it, or null when there is none.
     */
    public static String findJSBundleInUpdateContents(String folderPath, String expectedFileName) {
        File[] children = new File(folderPath).listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isFile() && child.getName().equals(expectedFileName)) {
                return child.getName();
            }
        }
        for (File child : children) {
            if (child.isDirectory()) {
                String found = findJSBundleInUpdateContents(child.getPath(), expectedFileName);
                if (found != null) {
                    return child.getName() + File.separator + found;
                }
            }
        }
        return null;
    }
}
