package com.demo.Wheel;

/**
 * 滚轮控件项改变时监听接口
 *
 */
public interface OnWheelChangedListener {
	/**
	 * 改变时回调
	 * @param wheel 改变的控件
	 * @param oldValue 旧的索引值
	 * @param newValue 新的索引值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
