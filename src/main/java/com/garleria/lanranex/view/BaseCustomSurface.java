/*
 * A SurfaceView base whose surface callbacks, touch handler and visibility hook all do nothing
 * until a subclass overrides them. Its only state is refreshTime, which can be read or set
 * directly or through getRefeshTime and setRefeshTime.
 */
package com.garleria.lanranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BaseCustomSurface extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Public and unchecked, so the accessors below add no rule of their own; no unit is fixed
     * here.
     */
    public long refreshTime;


    public BaseCustomSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BaseCustomSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void handleTouch(MotionEvent me) {

    }


    public void setVisibleState(boolean visible) {

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public long getRefeshTime() {
        return refreshTime;
    }

    public void setRefeshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

}
