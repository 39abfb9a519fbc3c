/*
 * First step of the rating flow: shows a star bar and two buttons. A star selection closes this
 * dialog and opens FeedbackDialog with the chosen count; "never" marks the prompt complete in
 * LwpPrefs so RatingPrompter stops showing it, while "later" only closes, leaving the two-day
 * schedule in place.
 */
package com.garleria.lwp.commonlib.commentguide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garleria.dreamutils.LwpPrefs;
import com.garleria.lwp.commonlib.R;

import java.util.HashMap;

public class RatingDialog extends Dialog implements View.OnClickListener,
        RatingView.OnRatingListener{
    private Context context;
    private RatingView ratingBar;
    private LwpPrefs prefs;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        prefs = new LwpPrefs(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        initViews();
    }

    private void initViews() {
        ratingBar = (RatingView) findViewById(R.id.dialog_rating_rating_bar);
        ratingBar.setOnRatingListener(this);

        findViewById(R.id.tv_later).setOnClickListener(this);
        findViewById(R.id.tv_never).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.tv_later) {
            dismiss();
        } else if (resId == R.id.tv_never) {
            prefs.setCompleteComment(true);
            dismiss();
        }
    }

    @Override
    public void onRatingChanged(int selectRating) {
        this.dismiss();
        new FeedbackDialog(context, selectRating).show();
        HashMap<String,String>map = new HashMap<String,String>();
        map.put("rating","" + selectRating);
    }
}
