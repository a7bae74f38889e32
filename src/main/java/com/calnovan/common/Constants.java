/*
 * Holds request codes that tell apart image and file pick results.
 */
package com.calnovan.common;

public class Constants {
    public final static int REQUEST_CODE_PICK_IMAGE = 1001;
    public final static int REQUEST_CODE_PICK_FILE = 1002;
}
