package com.eldaria.iot.client.core.task.base;

import com.eldaria.iot.client.core.task.base.intf.ClientTask;

/**
 * <p>the client permanent task</p>
 */
public abstract class PermanentTask extends ClientTask {
}
