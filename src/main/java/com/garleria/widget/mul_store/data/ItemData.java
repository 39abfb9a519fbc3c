/*
 * Holds one store theme entry as ThemeListParser fills it from a JSON object, plus local state:
 * whether the package is installed and a timestamp used for ordering. Natural ordering compares
 * timestamps so that newer entries sort first. Most fields have setters, but only the name, the
 * promotion image and the real package name have getters.
 */
package com.garleria.widget.mul_store.data;

import android.support.annotation.NonNull;

public class ItemData implements Comparable {
    private boolean isDefault;
    private boolean isWidget;
    private int type;

    private int id;
    private String packageName;
    private String realPackageName;
    private String name;
    private int isNew;
    private int featured;
    private float price;
    private String downloadUrl;
    private String description;
    private float downloads;
    private int productId;
    private String promotionImage;
    private float ratingScore;
    private String imgGroupName;

    /**
     * ThemeListParser sets this to true when the theme's package is already installed on the
     * device.
     */
    private boolean isDownload;
    /**
     * The constructor does not set this, so it stays 0 until setTimestamp is called.
     */
    private long timestamp;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareTimestamps ((ItemData) o);
    }

    /**
     * Defaults describe a non-default widget entry of type 20; package names and name start as
     * null, and the other text fields start as empty strings.
     */
    public ItemData() {
        id = 0;
        packageName = null;
        realPackageName = null;
        name = null;
        isNew = 0;
        featured = 0;
        price = 0.00f;
        downloadUrl = "";
        description = "";
        downloads = 0.00f;
        productId = 0;
        promotionImage = "";
        ratingScore = 0.00f;
        isDownload = false;

        isDefault = false;
        isWidget = true;
        type = 20;
        imgGroupName = "";
    }

    @Override
    public String toString() {
        return "ItemData{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", real_package_name='" + realPackageName + '\'' +
                ", name='" + name + '\'' +
                ", isNew=" + isNew +
                ", featured=" + featured +
                ", price=" + price +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", description='" + description + '\'' +
                ", downloads=" + downloads +
                ", productId=" + productId +
                ", promotionImage='" + promotionImage + '\'' +
                ", ratingScore=" + ratingScore +
                ", isDownload=" + isDownload +

                ", isDefault=" + isDefault +
                ", isWidget=" + isWidget +
                ", type=" + type +
                ", imgGroupName=" + imgGroupName +

                '}';
    }

    public String getName() {
        return name;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public void setRatingScore(float ratingScore) {
        this.ratingScore = ratingScore;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRealPackageName() {
        return realPackageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(int anew) {
        isNew = anew;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloads(float downloads) {
        this.downloads = downloads;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setPromotionImage(String promotionImage) {
        this.promotionImage = promotionImage;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRealPackageName(String realPackageName) {
        // A null argument is stored as an empty string, so once this setter has run,
        // getRealPackageName does not return null.
        this.realPackageName = realPackageName == null ? "" : realPackageName;
    }

    public void setImgGroupName(String imgGroupName) {
        this.imgGroupName = imgGroupName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The comparison is reversed, returning 1 when the other item is newer. With this item at 100
     * and the other at 200 the result is 1, so a sort puts the item at 200 first.
     */
    public int compareTimestamps(@NonNull ItemData itemData) {

        if(itemData.timestamp > this.timestamp) {
            return 1;
        } else if (itemData.timestamp == this.timestamp) {
            return 0;
        } else {
            return -1;
        }
    }
}
