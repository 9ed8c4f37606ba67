package com.braveren.coloringlib.utils;

/**
 * Remembers the user's answer to the storage permission request, so it is asked only once.
 */
public class FileUtil {
    private static Boolean permissionWriteDenied;

    public static void setPermissionWriteDenied(boolean denied) {
        permissionWriteDenied = denied;
    }

    /**
     * Null until the user has answered.
     */
    public static Boolean getPermissionWriteDenied() {
        return permissionWriteDenied;
    }
}
