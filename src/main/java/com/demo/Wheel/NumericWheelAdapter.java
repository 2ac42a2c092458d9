/*
 * Serves the integers from minValue to maxValue inclusive as wheel items, with index 0 being
 * minValue.
 */
package com.demo.Wheel;

/**
 * 数字滚轮适配器：从最小值到最大值的整数选项
 *
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	/**
	 * 构造
	 * @param minValue 第一项的值，索引 0
	 * @param maxValue 最后一项的值
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Example: 1 to 12 gives 12 items, and getItem(3) is "4"; a maxValue of minValue - 1 gives
		// 0 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Compares the printed lengths of the two ends, so a minus sign counts: -5 to 10 gives 2.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
