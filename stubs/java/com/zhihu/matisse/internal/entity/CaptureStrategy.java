// Stand-in for Matisse's CaptureStrategy (the media picker library is not served): where a capture
// would be stored. The stand-in picker takes no pictures itself.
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
