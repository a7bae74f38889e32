/*
 * Unchecked exception for a downloaded update whose contents are unusable.
 */
package com.calnovan.codepush;

/**
 * 更新文件无效
 */
public class CodePushInvalidUpdateException extends RuntimeException {
    public CodePushInvalidUpdateException(String message) {
        super(message);
    }
}
