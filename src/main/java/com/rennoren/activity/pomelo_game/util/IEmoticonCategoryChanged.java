package com.rennoren.activity.pomelo_game.util;

/**
 * 表情类型变化事件
 *
 */
public interface IEmoticonCategoryChanged {
    /**
     * 类型变化回调
     * @param categoryType 变化后的类型
     */
    public void onCategoryChanged(int categoryType);

}
