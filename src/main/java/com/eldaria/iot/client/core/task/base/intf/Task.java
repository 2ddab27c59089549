package com.eldaria.iot.client.core.task.base.intf;

import com.eldaria.iot.client.core.common.result.ClientResult;

import java.util.concurrent.Callable;

/**
 * <p>the base task</p>
 *
 */
public interface Task extends Callable<ClientResult> {

}
