/*
 * Second step of the rating flow: shows a message chosen by the star rating it is given, and on
 * confirm either opens the store page (ratings above 4) or starts a feedback mail carrying app and
 * device details. Confirming logs the rating and records in LwpPrefs that the rating prompt is
 * complete, while the later button only closes the dialog.
 */
package com.garleria.lwp.commonlib.commentguide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garleria.dreamutils.DisplayUtils;
import com.garleria.dreamutils.StatsUtils;
import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.R;

import java.util.HashMap;

public class FeedbackDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private float rating;
    private TextView summaryView;
    private LwpPrefs prefs;

    public FeedbackDialog(Context context, float rating) {
        super(context);
        this.context = context;
        prefs = new LwpPrefs(context);
        this.rating = rating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating2);
        initViews();
    }

    private void initViews() {
        summaryView = (TextView) findViewById(R.id.tvAB);
        findViewById(R.id.tv_later).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        // A float compared with 4, so with whole-star ratings only 5 reaches this branch; for a
        // variant other than "A" or "B" the text from the layout is left unchanged.
        if(rating > 4)
        {
            String variant = prefs.getVariant();
            if(variant.equals("A")) {
                summaryView.setText(context.getResources().getText(R.string.five_A_text));
            }
            else if(variant.equals("B")){
                summaryView.setText(context.getResources().getText(R.string.five_B_text));
            }
        }
        else{
            summaryView.setText(context.getResources().getText(R.string.low_five_text));
        }

    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.tv_later) {
            dismiss();
        } else if (resId == R.id.tv_ok) {
            HashMap<String,String>map = new HashMap<>(3);
            map.put("rating","" + rating);
            StatsUtils.logEventWithParams(v.getContext(),"rating_level",map);
            // Stored before either branch runs, so the prompt counts as complete even when the
            // store page or mail intent later fails.
            prefs.setCompleteComment(true);

            if(rating > 4)
            {
                DisplayUtils.openStorePage(context);
                dismiss();
            }
            else{
                // Body lines come out as label plus value, e.g. the version label followed by the
                // value from getAppVersion; the message/rfc822 type asks for apps that handle
                // mail.
                try {
                    String email = context.getResources().getString(R.string.email);
                    String subject = DisplayUtils.getAppName(context) + " " + context.getResources().getString(R.string.locker_feedback);
                    StringBuilder stringBuilder = new StringBuilder();
                    appendLine(R.string.feedback_app_name,DisplayUtils.getAppName(context),stringBuilder);
                    appendLine(R.string.feedback_app_version, DisplayUtils.getAppVersion(context),stringBuilder);
                    appendLine(R.string.feedback_app_platform, DisplayUtils.getPlatform(),stringBuilder);
                    appendLine(R.string.feedback_app_model, DisplayUtils.getDeviceModel(),stringBuilder);
                    appendLine(R.string.feedback_app_country, DisplayUtils.getCountryCode(),stringBuilder);
                    String text = stringBuilder.toString();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setType("message/rfc822");
                    context.startActivity(intent);
                    dismiss();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Appends the string resource id followed directly by value and a newline; no separator is
     * added, so any colon or space must be in the resource.
     */
    public void appendLine(int id, String value,StringBuilder stringBuilder){
        String text = context.getResources().getString(id) + value;
        text = text + "\n";
        stringBuilder.append(text);
    }
}
