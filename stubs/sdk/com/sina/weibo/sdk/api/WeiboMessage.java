// Stand-in for the Sina Weibo SDK's WeiboMessage (com.sina.weibo.sdk.api): a single-object message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
