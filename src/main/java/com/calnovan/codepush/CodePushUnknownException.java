/*
 * Unchecked exception wrapping unexpected failures such as status-file I/O errors.
 */
package com.calnovan.codepush;

public class CodePushUnknownException extends RuntimeException {
    public CodePushUnknownException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodePushUnknownException(String message) {
        super(message);
    }
}
