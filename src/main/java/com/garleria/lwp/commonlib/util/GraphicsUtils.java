/*
 * Static helpers: an OpenGL ES projection setup that leaves the matrix mode at GL_PROJECTION,
 * dp-to-pixel rounding, and a once-per-calendar-day check backed by PreferenceHelper.
 */
package com.garleria.lwp.commonlib.util;

import android.content.Context;
import android.opengl.GLU;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public final class GraphicsUtils {

    public static void setupProjection(GL10 gl, int w, int h) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // These bounds put y = 0 at the top and y = h at the bottom, so y grows downward like
        // screen coordinates; the perspective matrix is then multiplied onto this one.
        gl.glOrthof(0.0f, w, h, 0.0f, -100.0f, 100.0f);
        GLU.gluPerspective(gl, 0.0f, (float) w / (float) h, 0.1f, 1000.0f);
    }
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, returned as 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean canSendToday(Context appContext) {
        long lastSendTime = PreferenceHelper.getLong(appContext, "last_send_time", System.currentTimeMillis());

        Date lastDate = new Date(lastSendTime);
        Date nowDate = new Date(System.currentTimeMillis());

        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(lastDate);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(nowDate);

        boolean dateEqual = false;
        // Only year, month and day of month are compared, so two times on the same local calendar
        // day count as equal. With no stored time the default is now, so the result is false.
        dateEqual = (lastCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR));
        if (dateEqual) {
            dateEqual = (lastCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH));
        }
        if (dateEqual) {
            dateEqual = (lastCalendar.get(Calendar.DATE) == nowCalendar.get(Calendar.DATE));
        }

        if (dateEqual) {
            PreferenceHelper.putBoolean(appContext, "already_have_create", false);
            return false;
        } else {
            PreferenceHelper.putBoolean(appContext, "already_have_create", true);
            return true;
        }
    }


}
