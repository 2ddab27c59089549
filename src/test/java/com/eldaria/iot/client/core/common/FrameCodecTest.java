/*
 * Checks the frame encoders and the decoder using a small CommandBean subclass. encode wraps a
 * bean in a ClientEncoder whose parameter is the bean's content. An RS frame comes out as _RS, the
 * command, a six-character session id, a three-digit content length, the content and CRLF. An
 * incoming _SRV frame is split back into command, session id and the content after the slash.
 */
package com.eldaria.iot.client.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eldaria.iot.client.core.common.decoder.CommonDecoder;
import com.eldaria.iot.client.core.common.encoder.ClientEncoder;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.common.send.CommandBean;
import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.task.upload.base.UploadJsonEncoder;
import com.eldaria.iot.client.core.task.upload.base.UploadStringEncoder;

import org.junit.Test;

public class FrameCodecTest {

    /** an application's command: content "S", and check() refuses "bad" */
    private static class Answer extends CommandBean {

        /**
         * Read back by encode through the cast in encodeParam.
         */
        private final String content;

        Answer(String command, String sessionId, String content) {
            super(CommandType.RS, command, sessionId);
            this.content = content;
        }

        /**
         * Leaves the session id to CommandBean, which fills in the default that
         * takesTheDefaultSessionId expects.
         */
        Answer(String command) {
            super(CommandType.RS, command);
            this.content = "S";
        }

        @Override
        public String check() {
            return "bad".equals(content) ? "content is bad" : null;
        }
    }

    private static String encode(CommandBean bean) {
        return new ClientEncoder<CommandBean>(bean) {
            @Override
            protected String encodeParam(CommandBean bean) {
                return ((Answer) bean).content;
            }
        }.encode();
    }

    @Test
    public void encodesAndDecodesFrames() {
        assertEquals("_RSAXB000123001S\r\n", encode(new Answer("AXB", "000123", "S")));
        // Blank content is sent with the length 000 and no content at all.
        assertEquals("_RSAXB000123000\r\n", encode(new Answer("AXB", "000123", " ")));

        Receive receive = new CommonDecoder("_SRVAAC000042/127.0.0.1_9000").decode();
        assertEquals("AAC", receive.getCmd());
        assertEquals("000042", receive.getSessionId());
        assertEquals("127.0.0.1_9000", receive.getContent());
        // Without a slash, the content comes back empty rather than null.
        assertEquals("", new CommonDecoder("_SRVADV000042").decode().getContent());
    }

    @Test
    public void takesTheDefaultSessionId() {
        assertEquals("_RSAXB000000001S\r\n", encode(new Answer("AXB")));
        // An empty session id is also replaced by the default 000000.
        assertEquals("_RSAXB000000001S\r\n", encode(new Answer("AXB", "", "S")));
    }

    @Test
    public void refusesBadCommands() {
        refused(null);
        // Each of these throws IllegalArgumentException: a two-letter or empty command, a
        // five-character session id, and content that check() reports as bad.
        refused(new Answer("AX", "000123", "S"));
        refused(new Answer("", "000123", "S"));
        refused(new Answer("AXB", "12345", "S"));
        refused(new Answer("AXB", "000123", "bad"));
    }

    @Test
    public void refusesFramesTooShort() {
        // A frame with no room for command and session id, or a null one, throws
        // IllegalStateException.
        for (String frame : new String[] { "_SRV", "_SRVAXB", null }) {
            try {
                new CommonDecoder(frame).decode();
                fail("decoded " + frame);
            } catch (IllegalStateException e) {
                // refused
            }
        }
    }

    @Test
    public void uploadEncodersSendBlankDataWithLength000() {
        assertEquals("_RPUPS000001000\r\n", new UploadStringEncoder("UPS", "000001", "  ").encode());
        // Blank data and null data both give the length 000 with no content.
        assertEquals("_RJUPJ000002000\r\n", new UploadJsonEncoder("UPJ", "000002", null).encode());
    }

    private static void refused(CommandBean bean) {
        try {
            encode(bean);
            fail("encoded");
        } catch (IllegalArgumentException e) {
            // refused
        }
    }
}
