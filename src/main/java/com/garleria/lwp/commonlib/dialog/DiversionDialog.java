/*
 * Exit dialog that shows one diversion item's preview and sends the user to that item's download
 * page. The item comes from LwpStoreActivity with previewUrl already built there. onCreate sets
 * the layout and calls loadPreview, which attaches this dialog as the click listener and loads the
 * image. The exit icon only dismisses the dialog. A tap on any other listened view logs a click
 * with the item's package name and opens its download page.
 */
package com.garleria.lwp.commonlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.StatsUtils;
import com.garleria.dreamutils.image.RoundedCornerTransformation;
import com.garleria.lwp.commonlib.R;
import com.garleria.widget.mul_store.data.network.WallpaperBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.Map;

public class DiversionDialog extends Dialog implements View.OnClickListener {

  private Context context;
  private WallpaperBean.ItemData itemData;

  public DiversionDialog(Context context, WallpaperBean.ItemData itemData) {
    // The diversion_dialog style is applied here. The context is kept for Glide and for opening
    // the download page.
    super(context, R.style.diversion_dialog);
    this.context = context;
    this.itemData = itemData;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_diversion);
    loadPreview();
  }

  private void loadPreview() {
    ImageView previewImg = (ImageView) findViewById(R.id.img_app_paper);
    previewImg.setOnClickListener(this);
    findViewById(R.id.img_exit).setOnClickListener(this);
    findViewById(R.id.btn_download).setOnClickListener(this);
    findViewById(R.id.layout_preview_content).setOnClickListener(this);
    findViewById(R.id.img_launcher_content).setOnClickListener(this);
    findViewById(R.id.img_app_paper).setOnClickListener(this);
    findViewById(R.id.img_app_icon).setOnClickListener(this);
    // Loads the preview as a bitmap with 15-radius rounded corners. The placeholder and error
    // images are the same drawable, so a failed load looks like one still loading. The SOURCE disk
    // cache lets the preload from LwpStoreActivity be reused.
    Glide.with(context).load(itemData.previewUrl).asBitmap()
        .transform(new RoundedCornerTransformation(context, 15)).placeholder(R.drawable.mul_store_load_fail)
        .error(R.drawable.mul_store_load_fail).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(previewImg);
  }

  @Override
  public void onClick(View view) {
    // Only the exit icon closes the dialog. Every other view with this listener counts as a
    // download tap, and those taps leave the dialog open.
    if (view.getId() == R.id.img_exit) {
      dismiss();
    } else {
      Map<String, String> params = new HashMap<>(3);
      params.put("package_name", itemData.getRealPkg());
      StatsUtils.logEventWithParams(view.getContext(), "click_diversion_exit_dialog_btn", params);
      // getRealPkg and download_url are both passed. openDownloadPage decides which one to use.
      DisplayUtils.openDownloadPage(context, itemData.getRealPkg(), itemData.download_url);
    }
  }
}
