package com.eldaria.iot.client.core.cache;

import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.Channel;

/**
 * 
 * 通道缓存
 * 
 */
public final class ChannelCache {

    /**
     * One channel shared by the whole process. It is volatile so that a channel set on one thread
     * is visible to readers on other threads.
     */
    private static volatile Channel channel;

    /**
     * set
     * 
     * @param channel
     * @return void
     */
    public static synchronized void set(Channel channel) {
        if (null == channel) {
            throw new IllegalArgumentException("channel mustn't be null");
        }
        ChannelCache.channel = channel;
    }


    /**
     * get
     * 
     * @return Channel
     */
    public static synchronized Channel get() {
        // Returns null when nothing is cached. It also returns null when the cached channel is
        // inactive; in that case the cache is emptied and the channel is closed first, so callers
        // must handle null. Synchronized with set() and remove(), so no other thread changes the
        // channel between the checks.
        if (null == channel) {
            return null;
        }
        // 死通道，关闭
        if (!channel.isActive()) {
            // 打印日志
            LogUtils.logWithTime("channel is inactive, close it");

            // 移除
            Channel inactive = channel;
            remove();
            inactive.close();
            return null;
        }
        return channel;
    }


    /**
     * remove
     * 
     * @return void
     */
    public static synchronized void remove() {
        channel = null;
    }

    /**
     * clear
     * 
     * @return void
     */
    public static void clear() {
        remove();
    }
}
