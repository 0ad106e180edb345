/*
 * Stand-in for the Matisse picker (not served by any registry here): where a photo taken in the
 * picker goes (public storage or not, the FileProvider authority, the sub-directory).
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
