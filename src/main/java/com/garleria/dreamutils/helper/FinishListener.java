/*
 * Single callback run when a CountdownTimerHelper countdown finishes.
 */
package com.garleria.dreamutils.helper;

/**
 *
 * 类描述： 回调
 */
public interface FinishListener {
    void onFinish();
}
