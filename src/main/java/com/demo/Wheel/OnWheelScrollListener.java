package com.demo.Wheel;

/**
 * 滚轮滚动监听接口
 *
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时回调
     * @param wheel 改变的控件
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束时回调
     * @param wheel 改变的控件
     */
    void onScrollingFinished(WheelView wheel);
}
