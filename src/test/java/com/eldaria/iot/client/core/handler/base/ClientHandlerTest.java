/*
 * Checks that an EmbeddedChannel holding a ClientPingHandler reports success for a first and for a
 * second close, so closing a channel that is already closed completes instead of failing.
 */
package com.eldaria.iot.client.core.handler.base;

import static org.junit.Assert.assertTrue;

import com.eldaria.iot.client.core.handler.ClientPingHandler;

import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;

public class ClientHandlerTest {

    /** as ChannelCache closes a channel that is already closed */
    @Test
    public void closingAClosedChannelCompletes() {
        EmbeddedChannel channel = new EmbeddedChannel(new ClientPingHandler());
        assertTrue(channel.close().isSuccess());
        assertTrue(channel.close().isSuccess());
    }
}
