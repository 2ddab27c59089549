package com.eldaria.iot.client.core.task.base;

import com.eldaria.iot.client.core.task.base.intf.ClientTask;

/**
 * <p>the short task</p>
 */
public abstract class ShortTask extends ClientTask {

}
