/*
 * Holds a point or direction as three float coordinates with a getter and setter per axis; fields
 * are package-visible, start at 0, and no arithmetic is defined.
 */
package com.garleria.lanranex.geometry;

public class Vector3 {
    float xAxis;  //X轴坐标
    float yAxis;  //Y轴坐标
    float zAxis; //Z轴坐标
    /*******************get&set方法*******************/
    public float getXAxis() {
        return xAxis;
    }
    public void setXAxis(float xAxis) {
        this.xAxis = xAxis;
    }
    public float getYAxis() {
        return yAxis;
    }
    public void setYAxis(float yAxis) {
        this.yAxis = yAxis;
    }
    public float getZAxis() {
        return zAxis;
    }
    public void setZAxis(float zAxis) {
        this.zAxis = zAxis;
    }
}
