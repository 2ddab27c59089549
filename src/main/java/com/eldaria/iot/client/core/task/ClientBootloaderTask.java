/*
 * Callable that starts the wrapped client on the calling thread and returns the ERROR result once
 * start returns.
 */
package com.eldaria.iot.client.core.task;

import com.eldaria.iot.client.core.client.base.Client;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.task.base.BootloaderTask;

/**
 * <p>启动客户端任务</p>
 * @see com.eldaria.iot.client.core.task.base.BootloaderTask
 */
public class ClientBootloaderTask extends BootloaderTask {

    /* 客户端对象 */
    private final Client client;

    /**
     * 构造函数
     *
     */
    public ClientBootloaderTask(Client client) {
        this.client = client;
    }

    /**
     * 开始
     *
     */
    @Override
    public ClientResult call() throws Exception {
        // The result is produced only after start returns, and it is ERROR in every case.
        client.start();
        return ERROR;
    }
}
