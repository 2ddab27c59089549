/*
 * Serves three dispatcher commands. AAB reports the host and port held in ConnectCache. AAC parses
 * a host_port pair, saves it to the settings file, updates ConnectCache and the ClientConstants
 * copies, and starts a background thread that restarts a ClientBootloader with the new address.
 * AAD deletes the saved file and clears the ClientConstants values. Each of them replies with a
 * _RS frame built by response, and any other command goes on down the pipeline. The static
 * resetThread is shared by every instance, so a newer AAC interrupts the thread started by an
 * earlier one.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.bootloader.BootloaderHolder;
import com.eldaria.iot.client.core.bootloader.ClientBootloader;
import com.eldaria.iot.client.core.bootloader.base.Bootloader;
import com.eldaria.iot.client.core.cache.ConnectCache;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;

public class ClientDispatcherSettingsHandler extends ClientHandler {

    /**
     * Holds the latest reset thread, or null when none runs; it is volatile because the handler
     * thread writes it and the reset thread itself clears it.
     */
    private static volatile Thread resetThread;

    /**
     * Reply frame: _RS, command, session id, the result's length padded to three places, the
     * result, then CRLF.
     */
    private static final String RESPONSE = "_RS%s%s%s%s\r\n";

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Receive receive = (Receive) msg;
        final String cmd = receive.getCmd();
        final String content = receive.getContent();
        String sessionId = receive.getSessionId();

        if (Command.BASE_CMD_AAB.equals(cmd)) {
            String host = ConnectCache.getDispatcherHost();
            Integer port = ConnectCache.getDispatcherPort();

            // Without a known host and port, the query is answered with the failure code instead
            // of the settings.
            if (StringUtils.isBlank(host) || null == port) {
                response(ctx, cmd, sessionId, ClientConstants.RESP_DEF_FAILED);
                return;
            }

            String settings = host + Command.DATA_DIVIDE + port;
            response(ctx, cmd, sessionId, settings);
            return;
        }

        if (Command.BASE_CMD_AAC.equals(cmd)) {
            LogUtils.log("收到分发设置指令 - " + content);
            String[] datas = StringUtils.split(content, "_");
            if (datas.length != 2) {
                LogUtils.error("分发设置参数非法 - " + content);
                response(ctx, cmd, sessionId, ClientConstants.RESP_DEF_FAILED);
                return;
            }
            final String host = datas[0];
            final String portStr = datas[1];
            final Integer port;
            try {
                port = Integer.valueOf(portStr);
            } catch (NumberFormatException e) {
                LogUtils.error("分发设置参数非法 -" + content, e);
                response(ctx, cmd, sessionId, ClientConstants.RESP_DEF_FAILED);
                return;
            }

            ClientConstants.SettingsDispatcher settings = new ClientConstants.SettingsDispatcher(host, port);
            // The file is written before any in-memory value changes, so a failed write leaves the
            // current dispatcher settings untouched.
            boolean isSuccess = ClientConstants.writeSettingsFile(settings);
            if (!isSuccess) {
                response(ctx, cmd, sessionId, ClientConstants.RESP_DEF_FAILED);
                return;
            }

            /*
             * 更新缓存
             */
            ConnectCache.setDispatcherHost(host);
            ConnectCache.setDispatcherPort(port);
            ClientConstants.DISPATCHER_HOST = host;
            ClientConstants.DISPATCHER_PORT = port;

            /*
             * 重置分发，需要等待boot就绪，若为客户端boot则重启
             */
            if (null != resetThread) {
                resetThread.interrupt();
            }

            // Polls BootloaderHolder every three seconds until one is registered. Only a
            // ClientBootloader gets the new address and is shut down and started again; other
            // bootloader types are left as they are.
            resetThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Bootloader bootloader = BootloaderHolder.get();
                        while (null == bootloader) {
                            LogUtils.log(">>> bootloader is not ready, " + receive);
                            // wait needs this thread's own monitor to be held, hence the
                            // synchronized block.
                            synchronized (this) {
                                wait(3000);
                            }
                            bootloader = BootloaderHolder.get();
                        }

                        if (bootloader instanceof ClientBootloader) {
                            LogUtils.log(">>> dispatcher update need restart, " + receive);
                            ClientBootloader clientBootloader = (ClientBootloader) bootloader;
                            clientBootloader.setDispatcherHost(host);
                            clientBootloader.setDispatcherPort(port);
                            clientBootloader.shutdown();
                            clientBootloader.start();
                        }
                    } catch (InterruptedException e) {
                        LogUtils.error(">>> 重置客户端线程中断, " + receive);
                    } catch (Exception e) {
                        LogUtils.error(">>> 重置客户端出现异常, " + receive);
                    } finally {
                        // A newer AAC may have replaced this thread already.
                        if (this == resetThread) {
                            resetThread = null;
                        }
                    }
                }
            };
            // Runs as a daemon, so a reset still waiting for the bootloader does not keep the JVM
            // alive.
            resetThread.setDaemon(true);
            resetThread.start();

            // The success reply is sent at once, before the reset thread has done its work.
            response(ctx, cmd, sessionId, ClientConstants.RESP_DEF_SUCCESS);
            return;
        }

        if (Command.BASE_CMD_AAD.equals(cmd)) {
            LogUtils.log("收到重置分发指令");
            try {
                // Only the file and the ClientConstants values are cleared here; ConnectCache is
                // not touched.
                ClientConstants.deleteSettingsFile(ClientConstants.SettingsDispatcher.class);
                ClientConstants.DISPATCHER_HOST = null;
                ClientConstants.DISPATCHER_PORT = null;

                response(ctx, cmd, sessionId, ClientConstants.RESP_DEF_SUCCESS);
            } catch (Exception e) {
                LogUtils.error("重置分发设置时出现异常 - " + content, e);
                response(ctx, cmd, sessionId, ClientConstants.RESP_DEF_FAILED);
            }
            return;
        }

        ctx.fireChannelRead(receive);
    }

    /**
     * The length field is computed from result itself, so it stays correct for both status codes
     * and for the host-and-port settings string.
     */
    private void response(ChannelHandlerContext ctx, String cmd, String sessionId, String result) {
        int length = result.length();
        String lengthStr = ClientUtils.fillString3FromInt(length);
        String response = String.format(RESPONSE, cmd, sessionId, lengthStr, result);
        ClientUtils.sendByChannelHandlerContext(ctx, response);
    }

}
