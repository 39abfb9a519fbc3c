/*
 * Gson-mapped response model for the wallpaper feed: a status code and message, a base URL and a
 * list of items. Each ItemData carries its remote fields plus two local paths that are set for
 * downloaded items. It derives its package name by splitting package_name at the first '#'. Two
 * items compare equal only when both have local preview and wallpaper paths, and they then match
 * on file name when both files exist.
 */
package com.garleria.widget.mul_store.data.network;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class WallpaperBean {
    public String baseurl;
    public int code;
    public String msg;
    public List<ItemData> datas;

    public static class ItemData {
        public String id;
        public String label;
        public String name;
        public String author;
        public String previewUrl;
        public String package_name;
        public String paid;
        public List<String> preview_image_urls;
        public String download_url;
        public String package_type;

        // for downloaded item
        public String localPreviewPath;
        public String localPaperPath;

        /**
         * Escapes each '#' as %23, e.g. "a#b" becomes "a%23b". A name without '#' is returned
         * unchanged.
         */
        public String getResName() {
            if (!package_name.contains("#")) {
                return package_name;
            }
            return package_name.replace("#", "%23");
        }

        /**
         * Returns the part before the first '#', so "com.x#blue" gives "com.x"; a name without '#'
         * comes back whole. A null package_name throws NullPointerException here, as it also does
         * in getResName.
         */
        public String getRealPkg() {
            if (!package_name.contains("#")) {
                return package_name;
            } else {
                return package_name.substring(0, package_name.indexOf("#"));
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ItemData)) {
                return false;
            }

            ItemData other = (ItemData) obj;
            // An item missing either local path is unequal to every item, itself included.
            if (TextUtils.isEmpty(this.localPreviewPath)) {
                return false;
            }
            if (TextUtils.isEmpty(other.localPreviewPath)) {
                return false;
            }

            if (TextUtils.isEmpty(this.localPaperPath)) {
                return false;
            }

            if (TextUtils.isEmpty(other.localPaperPath)) {
                return false;
            }

            // When both files exist, items stored in different folders under the same file name
            // count as equal. Otherwise the raw path strings must match exactly.
            File file1 = new File(localPaperPath);
            File file2 = new File(other.localPaperPath);
            if (file1.exists() && file2.exists()) {
                return file1.getName().equals(file2.getName());
            }
            return localPaperPath.equals(other.localPaperPath);
        }

    }
}
