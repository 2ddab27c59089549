/*
 * Base task for handling one server message. handle passes the task to ClientUtils.submit and
 * returns its Future. When the task runs, call takes the current channel from ChannelCache and
 * hands it with the message to the subclass's doHandle. It returns ERROR when no channel is
 * cached.
 */
package com.eldaria.iot.client.core.task.base;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.utils.ClientUtils;

import io.netty.channel.Channel;

import java.util.concurrent.Future;

/**
 * <p>client processing receive message from server</p>
 */
public abstract class HandlerWrapper extends ShortTask {

    /**
     * server response receive
     */
    private final Receive receive;

    public HandlerWrapper(Receive receive) {
        this.receive = receive;
    }

    /**
     * <p>the message processor</p>
     */
    protected abstract ClientResult doHandle(Channel channel, Receive receive);

    @Override
    public ClientResult call() throws Exception {
        // The channel is read when the task runs, not when it is built, so it is the connection
        // current at that moment.
        final Channel channel = ChannelCache.get();
        if (null == channel) {
            return ERROR;
        }
        return doHandle(channel, receive);
    }

    /**
     * <p>do the message task</p>
     *
     * @see Future
     */
    public Future<ClientResult> handle() {
        return ClientUtils.submit(this);
    }
}
