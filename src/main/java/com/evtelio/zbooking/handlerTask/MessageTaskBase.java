/*
 * The base for tasks posted to HandlerTaskManager. Subclasses implement executeTask, and the
 * fields hold the delay, type, listener and message code that the manager reads. The defaults are
 * no delay, MainTask and no listener.
 */
package com.evtelio.zbooking.handlerTask;

public abstract class MessageTaskBase {
    private long delay = 0;
    private int taskType = HandlerTaskManager.MainTask;
    private ExecuteListener listener;
    /**
     * Overwritten by HandlerTaskManager.addTask on every post, so a value set earlier does not
     * survive.
     */
    private int what;

    public MessageTaskBase() {
    }

    public MessageTaskBase(int delay) {
        setDelay(delay);
    }

    public int getTaskType() {
        return taskType;
    }

    public ExecuteListener getListener() {
        return listener;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long millis) {
        delay = millis;
    }

    public abstract void executeTask();

    public void setListener(ExecuteListener listener) {
        this.listener = listener;
    }

    public void setTaskType(int type) {
        taskType = type;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
