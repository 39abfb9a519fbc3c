/*
 * Models the store's header config response: a status code, a message string and a data block with
 * lists of ads and apps. ConfigData turns each list back into a JSON array string. AdsUpdater can
 * then keep that string in preferences and parse it later with org.json.
 */
package com.garleria.widget.mul_store.data.remote;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse {
    public int code;

    public String message;

    public ConfigData data;

    public static class ConfigData {
        public List<AdItem> ads;

        public List<AppItem> apps;

        /**
         * A null list gives an empty string, which parseAdsInfo treats as nothing stored, while an
         * empty list gives [].
         */
        public String adsToJson() {
            if (ads != null) {
                JSONArray array = new JSONArray();
                for (AdItem item : ads) {
                    array.put(item.toJson());
                }
                return array.toString();
            }
            return "";
        }

        public String appsToJson() {
            if (apps != null) {
                JSONArray array = new JSONArray();
                for (AppItem item : apps) {
                    array.put(item.toJson());
                }
                return array.toString();
            }
            return "";
        }


        public static class AppItem {
            public int id;

            public String packageName;

            public String packageType;

            public String name;

            public String paid;

            public String label;

            public String downloadUrl;

            public boolean forced;

            /**
             * putOpt leaves out entries whose value is null, so null string fields are dropped,
             * while id and forced are always written.
             */
            public JSONObject toJson() {
                JSONObject object = new JSONObject();
                try {
                    object.putOpt("id", id);
                    object.putOpt("package_name", packageName);
                    object.putOpt("package_type", packageType);
                    object.putOpt("name", name);
                    object.putOpt("paid", paid);
                    object.putOpt("label", label);
                    object.putOpt("download_url", downloadUrl);
                    object.putOpt("forced", forced);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object;
            }
        }

        public static class AdItem {
            public String appId;

            public String adId;

            public String type;

            /**
             * parseAdsEntry reads back these same key names.
             */
            public JSONObject toJson() {
                JSONObject object = new JSONObject();
                try {
                    object.putOpt("appid", appId);
                    object.putOpt("adid", adId);
                    object.putOpt("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object;
            }
        }
    }
}
