/*
 * Shows a post-apply screen with a success message and one promotional card, and closes it on the
 * close icon, on the card button or on any returning activity result. On the first display ever it
 * takes the fallback path. On later displays it pops the head item from a JSON queue kept in
 * PrefsCache, shows that item's image, title and text, and records its id. Views must be bound in
 * initViews before loadContent reads them.
 */
package com.garleria.widget.mul_store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleria.dreamstore.R;
import com.garleria.widget.mul_store.utils.WallpaperUtils;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.widget.mul_store.utils.PrefsCache;
import com.garleria.widget.mul_store.data.WidgetItem;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ApplySuccessActivityForAd extends Activity {
    private Context context;

    private LinearLayout featureLayout;
    private TextView stateText;
    private ImageView adImage;
    private ImageView closeButton;
    private Button adButton;
    private TextView titleText;
    private TextView contentText;
    private ProgressBar progressBar;

    private int fromType;
    private boolean shownBefore;

    /**
     * Holds a fixed default package, which is replaced by the package of the shown widget when a
     * queued item is displayed.
     */
    private String packageName;


    private boolean destroyed;

    private final int timeoutMs = 5000;

    private final int maxImageWidth  = 800;

    private boolean hasLoaded = false;

    private boolean hasShown  = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_show_applysuccess_dialog);
        fromType = getIntent().getIntExtra("fromType", 0);
        // The flag is read before it is set, so this instance still sees the first-display state
        // and only later launches take the cached-queue path.
        shownBefore = LwpPrefs.getShowApplySuccessStatus(context);
        if (!shownBefore) {
            LwpPrefs.setShowApplySuccessStatus(context,true);
        }
        packageName = "com.melon.android.keyboard";

        initViews();

    }


    private void initViews() {
        featureLayout = (LinearLayout) findViewById(R.id.ll_feature_layout);
        stateText = (TextView) findViewById(R.id.tv_apply_state);
        adImage = (ImageView) findViewById(R.id.img_ad);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleText = (TextView) findViewById(R.id.text_title);
        contentText = (TextView) findViewById(R.id.text_content);
        adButton = (Button) findViewById(R.id.bt_go_to_ad);
        progressBar = (ProgressBar) findViewById(R.id.pv_apply_progress);

        featureLayout.setVisibility(View.GONE);
        stateText.setText(getString(R.string.store_apply_success_string));
        adButton.setText(R.string.ad_bjf4_button);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        onAdReady();

        // Must run after the findViewById calls above, since loadCachedAd writes into adImage and
        // the text views.
        loadContent();

        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private void onAdReady() {
    }


    private void loadContent() {
        if (!shownBefore) {
            showFallbackAd();
        } else {
            loadCachedAd();
        }
    }

    private void loadCachedAd() {
        // Skips all work when the activity is already closing, so nothing is popped from the queue
        // for a screen that will not be seen.
        if (context == null || isFinishing()) {
            return;
        }
        String topWidgetData = PrefsCache.getTopWidgetData(context);
        List<WidgetItem> widgetItems = null;
        // An empty stored string makes Gson return null, and a parse error is caught and logged;
        // either way widgetItems stays null and the fallback is shown.
        try{
            Gson gson = new Gson();
            Type type = new TypeToken<List<WidgetItem>>(){}.getType();
            widgetItems = gson.fromJson(topWidgetData, type);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (widgetItems != null && widgetItems.size() > 0){
            // Show the first queued widget, remember its id and drop it from the queue
            WidgetItem headWidget = widgetItems.get(0);
            packageName = headWidget.getPackageName();

            adImage.setMaxHeight(WallpaperUtils.dpToPx(context,300));
            Glide.with(this).load(headWidget.getImageUrl()).placeholder(R.drawable.ic_apply).into(adImage);
            titleText.setText(headWidget.getTitle());
            contentText.setText(headWidget.getContent());

            // Appends to a running history string; for example a stored "msgId:7," plus an item
            // with id 9 gives "msgId:7,msgId:9,".
            String shownWidgetIds = PrefsCache.getHaveShowWidgetId(context) + "msgId:" + headWidget.getId() +",";

            PrefsCache.setHaveShowWidgetId(context,shownWidgetIds);

            // Writing back the shortened list makes the next launch show the following item, so a
            // queue [A, B] becomes [B], and once it is empty the fallback is used.
            widgetItems.remove(0);
            topWidgetData = new Gson().toJson(widgetItems);
            PrefsCache.setTopWidgetData(context,topWidgetData);

        }else {
            showFallbackAd();
        }

    }

    private void showFallbackAd() {

    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from a launched activity closes this screen, whatever its request or result
        // code.
        finish();

    }

}
