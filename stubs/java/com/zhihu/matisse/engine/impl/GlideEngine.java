// Stand-in for Matisse's GlideEngine (the media picker library is not served): the stand-in picker
// hands the choice to Android's own picker, which draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
