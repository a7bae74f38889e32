/*
 * Unchecked exception for unreadable stored update files or invalid download URLs.
 */
package com.calnovan.codepush;

import java.net.MalformedURLException;

/**
 * 更新数据有误
 */

public class CodePushMalformedDataException extends RuntimeException {
    public CodePushMalformedDataException(String problemFilePath, Throwable cause) {
        super("Unable to parse contents of " + problemFilePath + ", the file may be corrupted.", cause);
    }

    /**
     * This more specific overload is chosen when the cause is statically a MalformedURLException.
     */
    public CodePushMalformedDataException(String invalidDownloadUrl, MalformedURLException cause) {
        super("The package has an invalid downloadUrl: " + invalidDownloadUrl, cause);
    }
}
