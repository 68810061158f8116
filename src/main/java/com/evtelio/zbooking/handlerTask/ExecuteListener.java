/*
 * Callbacks that HandlerTaskManager fires before a task runs and after it returns.
 */
package com.evtelio.zbooking.handlerTask;

interface ExecuteListener {

    public void onExecute();

    public void onSeccuss();
}
