/*
 * Lets a test wait for an asynchronous pool call. Each callback stores what it received and
 * releases a one-shot latch. await blocks on that latch.
 */
package com.evtelio.zbooking.http;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A ServiceCallBack for tests: waits for the one answer of a call made on the pool. */
public class Answer implements ServiceCallBack {

    /**
     * The latch counts only one, so the first callback releases await. Any later callback
     * overwrites the fields after that.
     */
    private final CountDownLatch mDone = new CountDownLatch(1);
    public volatile Object value;
    public volatile int errorCode;
    public volatile boolean succeeded;

    @Override
    public void onSucceed(int requestCode, Object obj) {
        value = obj;
        succeeded = true;
        mDone.countDown();
    }

    @Override
    public void onFailed(int requestCode, int errorCode, Object obj) {
        this.errorCode = errorCode;
        value = obj;
        mDone.countDown();
    }

    @Override
    public void onHttpFailed(int requestCode, int statusCode, String errorMsg) {
        // The HTTP status goes into the same errorCode field, so only succeeded and the value
        // separate the failure kinds.
        errorCode = statusCode;
        value = errorMsg;
        mDone.countDown();
    }

    public Answer await() throws InterruptedException {
        // If no callback arrives within 20 seconds, the test fails with "no answer" instead of
        // hanging.
        if (!mDone.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("no answer");
        }
        return this;
    }
}
