package com.eldaria.iot.client.core.task.base;

import com.eldaria.iot.client.core.task.base.intf.ClientTask;

/**
 * <p>to boot the client task.</p>
 *
 * @see ClientTask
 */
public abstract class BootloaderTask extends ClientTask {

}
