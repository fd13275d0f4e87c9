package com.rennoren.activity.pomelo_game.util;

/**
 * 表情选中监听器
 *
 */
public interface IEmoticonSelectedListener {

    /**
     * 选中表情
     * @param  emojiName 表情名称
     */
    public void onEmojiSelected(final String emojiName);

    /**
     * 选中贴图
     * @param packageName 套图包名
     * @param emoticonName 贴图名称
     */
    public void onStickerSelected(final String packageName, final String emoticonName);
}
