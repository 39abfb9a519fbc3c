package com.garleria.lanranex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView base whose callbacks and hooks do nothing, for subclasses to override.
 */
public class BaseCustomSurface extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Only stored and returned here.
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
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {


    }


    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    public long getRefeshTime() {
        return refreshTime;
    }

    public void setRefeshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

}
