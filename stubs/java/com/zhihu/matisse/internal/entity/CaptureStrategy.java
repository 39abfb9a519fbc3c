// Stand-in for Matisse's CaptureStrategy (the media picker library is not served): where a capture
// would be stored. The stand-in picker takes no pictures itself.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
