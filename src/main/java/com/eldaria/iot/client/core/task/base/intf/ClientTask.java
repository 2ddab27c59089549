/*
 * Holds the success and error results shared by every task subclass.
 */
package com.eldaria.iot.client.core.task.base.intf;

import com.eldaria.iot.client.core.common.result.ClientResult;

/**
 * <p>the base task</p>
 *
 *
 * @see Task
 */
public abstract class ClientTask implements Task {

    /**
     * One instance of each result is shared by all tasks.
     */
    protected final static ClientResult SUCCESS = ClientResult.success();
    protected final static ClientResult ERROR = ClientResult.error();

}
