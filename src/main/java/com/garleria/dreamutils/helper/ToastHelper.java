/*
 * Shows a styled message whose look is picked by a numeric type, and falls back to the platform
 * Toast on older Android versions.
 */
package com.garleria.dreamutils.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.Toast;

public class ToastHelper {
    /**
     * These values match the literals 1 to 4 that show2 compares against; they are not final, so
     * reassigning them would not change show2.
     */
    public static int TYPE_1= 1;
    public static int TYPE_2= 2;
    public static int TYPE_3= 3;
    public static int TYPE_4 = 4;

    /**
     * On Jelly Bean and later, a type other than 1 to 4 shows nothing; below Jelly Bean the type
     * is ignored and a long platform Toast is shown.
     */
    public static void show2(Context context, String msg,int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
             // Types 1, 2 and 3 build identical toasts with size 10 white text on the same
             // background colour.
             if (type==1){
                      new StyledToast.Builder(context)
                                .setMessage(msg)
                                .setTextSize(10)
                               .setTextColor(Color.WHITE)
                               .setBackgroundColor(Color.parseColor("#ee3775"))
                               .build().show();
            }
               else if (type==2){
                     new StyledToast.Builder(context)
                               .setMessage(msg)
                              .setTextSize(10)
                               .setTextColor(Color.WHITE)
                               .setBackgroundColor(Color.parseColor("#ee3775"))
                               .build().show();

            }else if (type==3){
                         new StyledToast.Builder(context)
                                   .setMessage(msg)
                                   .setTextSize(10)
                                  .setTextColor(Color.WHITE)
                                  .setBackgroundColor(Color.parseColor("#ee3775"))
                                  .build().show();
                      }else if (type==4){
                           // Type 4 differs from the others only by the alternate style.
                           new StyledToast.Builder(context)
                                     .setMessage(msg)
                                    .useAlternateStyle()
                                     .setTextSize(10)
                                    .setTextColor(Color.WHITE)
                                    .setBackgroundColor(Color.parseColor("#ee3775"))
                                    .build().show();
                           }

        } else {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
