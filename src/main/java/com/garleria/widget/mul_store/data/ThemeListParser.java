/*
 * Turns a store JSON response into a list of ItemData and marks entries whose package is
 * installed. The mode given to the constructor decides the input shape. In mode 3 the json is
 * already a theme array; otherwise it is an object that holds the array under themes or f_themes.
 * parseThemes returns null when either JSON parse fails.
 */
package com.garleria.widget.mul_store.data;

import android.content.Context;

import com.garleria.widget.mul_store.utils.PrefsCache;
import com.garleria.widget.mul_store.utils.WallpaperUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListParser {
	private String json;
	private int mode;

	public ThemeListParser(String json, int mode) {
		this.json = json;
		this.mode = mode;
	}

	public ArrayList<ItemData> parseThemes(Context context, int size, boolean isFreeTheme) {
		// Preview list: installed themes are skipped and at most four items are returned
		boolean isUseGpUrl = size == 4 && mode == 0;

		ArrayList<ItemData> items = new ArrayList<>();

		String source = "";

		// Before the store has been opened twice, the preview list does not read json; for
		// non-free themes its source comes from HttpHelper instead.
		if (PrefsCache.getStoreOpenCount(context) < 2 && isUseGpUrl) {
			if (!isFreeTheme) {
				source = HttpHelper.getEmptyValue();
			}

		} else {
			if (mode == 3) {
				source = json;
			} else {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				// Free themes in mode 0 come from f_themes, and every other case reads themes.
				source = (isFreeTheme && mode == 0) ? jsonObject.optString("f_themes") : jsonObject.optString("themes");
			}
		}

		JSONArray themes = null;
		try {
			themes = new JSONArray(source);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// A size of 0 means all entries, and a size larger than the array is reduced to the array
		// length, so size 10 over 6 themes loops 6 times. The preview also loops over everything,
		// because it skips installed entries.
		if (size == 0 || isUseGpUrl || themes.length() < size) {
			size = themes.length();
		}

		for (int i = 0; i < size; i++) {
			JSONObject theme = themes.optJSONObject(i);

			ItemData itemData = new ItemData();
			boolean isInstall = WallpaperUtils.isPackageInstalled(context, theme.optString("package_name"));

			if (isInstall) {
				itemData.setDownload(true);
				if (isUseGpUrl) continue;
			} else {
				itemData.setDownload(false);
			}

			itemData.setId(theme.optInt("id"));
			itemData.setPackageName(theme.optString("package_name"));
			itemData.setRealPackageName(theme.optString("real_package_name"));
			itemData.setName(theme.optString("name"));
			itemData.setPromotionImage(theme.optString("promotion_image"));
			itemData.setDescription(theme.optString("description"));
			itemData.setDownloads((float) theme.optDouble("downloads"));
			itemData.setFeatured(theme.optInt("featured"));
			itemData.setNew(theme.optInt("is_new"));
			itemData.setPrice((float) theme.optDouble("paid"));
			itemData.setProductId(theme.optInt("product_id"));
			itemData.setImgGroupName(theme.optString("img_group_name"));
			itemData.setDownloadUrl(theme.optString("download_url"));
			itemData.setRatingScore((float) theme.optDouble("rating_score"));
			itemData.setType(theme.optInt("type"));

			items.add(itemData);
			// The preview stops once it has collected four entries that are not installed.
			if (isUseGpUrl && items.size() == 4) {
				break;
			}
		}
		return items;
	}
}
