/*
 * Pins ClientUtils helpers and the EnumEquipSystem lookup: zero-padding numbers to a fixed width,
 * refusing to send without a channel, copying only the readable bytes of heap and direct buffers,
 * and mapping codes to equip systems.
 */
package com.eldaria.iot.client.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldaria.iot.client.core.constants.EnumEquipSystem;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import org.junit.Test;

public class ClientUtilsTest {

    @Test
    public void fillsNumbers() {
        // fillString3FromInt clamps into 0..999, so -5 gives 000, 42 is padded to 042 and 1234
        // gives 999.
        assertEquals("000", ClientUtils.fillString3FromInt(-5));
        assertEquals("042", ClientUtils.fillString3FromInt(42));
        assertEquals("999", ClientUtils.fillString3FromInt(1234));
        assertEquals("07", ClientUtils.fillStringFromInt(7, 2));
        // fillStringFromInt cuts instead of clamping: 12345 at width 3 keeps its first three
        // digits, 123.
        assertEquals("123", ClientUtils.fillStringFromInt(12345, 3));
        assertEquals("999", new String(ClientUtils.fill3BytesFromInt(1500)));
    }

    @Test
    public void sendsNothingBlankOrWithoutAChannel() {
        assertNull(ClientUtils.sendByChannel((Channel) null, "_RSAXB000000001S\r\n"));
        assertNull(ClientUtils.sendByChannel((Channel) null, " "));
    }

    @Test
    public void copiesTheReadableBytes() {
        // skipBytes(2) moves the reader index past the two underscores, so only abc may be copied.
        ByteBuf heap = ClientUtils.getByteBuf("__abc").skipBytes(2);
        assertEquals("abc", new String(ClientUtils.getBytes(heap)));
        // A direct buffer has no accessible backing array, so getBytes must copy through the
        // readable range here too.
        ByteBuf direct = Unpooled.directBuffer().writeBytes(ClientUtils.StringToBytes("abc"));
        assertEquals("abc", new String(ClientUtils.getBytes(direct)));
        direct.release();
    }

    @Test
    public void findsTheEquipSystemByCode() {
        assertEquals(EnumEquipSystem.CHINAPOST_POSTCARD, EnumEquipSystem.getType("8"));
        assertNull(EnumEquipSystem.getType("9"));
        // A null code gives null rather than throwing.
        assertNull(EnumEquipSystem.getType(null));
    }
}
