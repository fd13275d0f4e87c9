package com.rennoren.activity.pomelo_game.util;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Callbacks a message panel uses to hand off sending and report input panel state.
 */
public interface ModuleProxy {
    /**
     * 发送消息
     *
     * @param message 待发送的消息
     * @return 是否允许发送
     */
    boolean sendMessage(IMMessage message);


    /**
     * 是否允许长按
     */
    boolean isLongClickEnabled();

    /**
     * 底部布局展开
     */
    void onInputPanelExpand();

    /**
     * 底部布局收起
     */
    void shouldCollapseInputPanel();
}
