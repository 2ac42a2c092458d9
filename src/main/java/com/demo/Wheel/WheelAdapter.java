package com.demo.Wheel;

/**
 * 滚轮适配器接口
 *
 */
public interface WheelAdapter {

    /**
     * 获取控件个数
     * @return 返回控件个数
     */
    public int getItemsCount();

    /**
     * 获取指定的控件（指定位置）
     * @param index 控件选项索引
     * @return 控件内容
     */
    public String getItem(int index);

    /**
     * 获取最大字符的长度（控件选项默认显示的最大长度）
     * @return 最大显示的长度
     */
    public int getMaximumLength();
}
