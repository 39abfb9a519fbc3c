// Stand-in for Matisse's OnCheckedListener (the media picker library is not served).
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
