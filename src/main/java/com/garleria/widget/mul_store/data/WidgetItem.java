package com.garleria.widget.mul_store.data;

/**
 * One promo entry of the apply-success queue (PrefsCache top widget data). Gson fills it by
 * field name.
 */
public class WidgetItem {
    private int id;
    private String packageName;
    private String imageUrl;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
