/*
 * Unchecked exception for using CodePush before an instance exists.
 */
package com.calnovan.codepush;

/**
 * 初始化 有误
 */
public final class CodePushNotInitializedException extends RuntimeException {

    public CodePushNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodePushNotInitializedException(String message) {
        super(message);
    }
}
