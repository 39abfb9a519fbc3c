package com.garleria.lwp.commonlib;

import com.garleria.dreamutils.AppConfig;

/**
 * LWP配置
 */
public class LwpConfig extends AppConfig {

    /** The parallax layer images, back to front: files the store unzipped, or assets. */
    public static String layer1Path = "";
    public static String layer2Path = "";
    public static String layer3Path = "";
    /** The layer images are files (what the store writes), not assets. */
    public static boolean useFilePaths = true;

    /** Rest position of each layer, added to its tilt shift (GL units). */
    public static float layer1OffsetX, layer1OffsetY;
    public static float layer2OffsetX, layer2OffsetY;
    public static float layer3OffsetX, layer3OffsetY;
    /**
     * Per-layer tilt factors: the tilt renderers divide layer N's shift by layerNFactor, so the front
     * layer moves most; ParallaxWallpaperRenderer multiplies its 2nd and 3rd layers' gyro shift by
     * layer1Factor and layer2Factor.
     */
    public static float layer1Factor = 0.5f;
    public static float layer2Factor = 0.35f;
    public static float layer3Factor = 0.2f;
    /** Gyro parallax: pixels of shift per degree of rotation. */
    public static float gyroSensitivity = 2f;
    /** Home-screen scroll: pixels a full scroll pans the layers, and a margin in dp. */
    public static float scrollWidth = 50f;
    public static float scrollMargin = 0f;
    /** Left shift of the tilt renderers' viewport, in dp. */
    public static float offsetX = 0f;

    /** Touch GIF engine: the GIF drawn under the finger and the background, both assets. */
    public static String gifAssetPath = "gif/touch.gif";
    public static String backgroundAssetPath = "gif/background.png";
    /** Video asset of LwpVideoView; none by default. */
    public static String videoPath = "";
}
