/*
 * Builds a Toast from a plain TextView instead of the system layout. The builder collects the
 * message, size, colours and style, and each build call makes a fresh view and toast, so one
 * builder can produce several toasts.
 */
package com.garleria.dreamutils.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with its own text size and colours on a rounded background; the alternate style shows
 * it bold at the top of the screen.
 */
public class StyledToast {

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * In sp, since build applies it with COMPLEX_UNIT_SP.
         */
        private float textSize = 14;
        /**
         * Both colours stay 0, fully transparent, until they are set.
         */
        private int textColor;
        private int backgroundColor;
        private boolean alternateStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder useAlternateStyle() {
            this.alternateStyle = true;
            return this;
        }

        public Toast build() {
            TextView textView = new TextView(context);
            textView.setText(message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setTextColor(textColor);
            // 12dp in pixels; at density 2.0 that is 24px, which gives 24px side padding, 12px top
            // and bottom, a 24px corner radius and, in the alternate style, a 96px offset from the
            // top.
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(padding);
            textView.setBackground(background);
            Toast toast = new Toast(context);
            toast.setView(textView);
            // Always long; the builder has no setter for the duration.
            toast.setDuration(Toast.LENGTH_LONG);
            if (alternateStyle) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, padding * 4);
            }
            return toast;
        }
    }
}
