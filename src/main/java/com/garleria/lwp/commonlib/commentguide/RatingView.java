/*
 * Draws a horizontal row of star ImageViews and turns a tap into a rating. A tap on the n-th star
 * stores n and calls setStar, which fills stars 1..n, empties the rest, and 500 ms later passes
 * the stored rating to the listener; a newer call cancels a pending report, so quick taps yield
 * one callback with the last value.
 */
package com.garleria.lwp.commonlib.commentguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleria.lwp.commonlib.R;
import com.garleria.lwp.commonlib.util.GraphicsUtils;

public class RatingView extends LinearLayout {
    private int starCount;
    private float starSize;
    private Drawable emptyStarDrawable;
    private Drawable fillStarDrawable;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingView);
        starSize = 44f;
        // 44 dp converted to pixels; the star count defaults to 5 when the attribute is absent.
        starSize = GraphicsUtils.dpToPx(context, starSize);
        starCount = typedArray.getInteger(R.styleable.RatingView_starCount, 5);
        emptyStarDrawable = typedArray.getDrawable(R.styleable.RatingView_starEmpty);
        fillStarDrawable = typedArray.getDrawable(R.styleable.RatingView_starFill);
        typedArray.recycle();

        for (int i = 0; i < starCount; i++) {
            ImageView v = createStarView(context, attrs);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickEnabled){
                        // The child index is the star's position because the constructor adds only
                        // stars, so the third star gives rating 3.
                        rating = indexOfChild(v)+1;
                        setStar(rating);
                    }

                }
            });
            addView(v);
        }

    }

    @Override
    public void setClickable(boolean clickable) {
        clickEnabled = clickable;
    }

    private ImageView createStarView(Context context, AttributeSet attrs) {
        ImageView v = new ImageView(context);

        v.setLayoutParams(new ViewGroup.LayoutParams(Math.round(starSize), Math.round(starSize)));
        // The 14 dp right padding lies inside the square size, so it spaces the stars at the cost
        // of drawable width.
        v.setPadding(0,0, GraphicsUtils.dpToPx(context,14),0);
        v.setImageDrawable(emptyStarDrawable);
        v.setMaxWidth(10);
        v.setMaxHeight(10);
        return v;
    }

    public void setStar(int rateCount){
        // Clamps to 0..starCount, e.g. 7 with five stars becomes 5 and -1 becomes 0, before
        // repainting every star.
        if(rateCount > starCount){
            rateCount = starCount;
        }

        if(rateCount < 0){
            rateCount = 0;
        }
        for(int i = 0; i < rateCount; i ++){
            View child = this.getChildAt(i);
            ((ImageView)child).setImageDrawable(fillStarDrawable);
        }

        for(int i = starCount - 1; i >= rateCount; i --){
            View child = this.getChildAt(i);
            ((ImageView)child).setImageDrawable(emptyStarDrawable);
        }

        // Reports the field rating, not rateCount. A direct call therefore sends the last tapped
        // value, or 0 if no star was tapped. A call drops the callback an earlier one still has pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener != null){
                    listener.onRatingChanged(rating);
                }
            }
        }, 500);
    }

    private int rating;
    private boolean clickEnabled = true;
    private OnRatingListener listener;
    /**
     * Field initializers run before the constructor body, so the handler exists before any star
     * can be tapped; it posts to the looper of the creating thread.
     */
    private Handler handler = new Handler();

    public void setOnRatingListener(OnRatingListener l){
        listener = l;
    }

    public interface OnRatingListener{
        void onRatingChanged(int rating);
    }
}
