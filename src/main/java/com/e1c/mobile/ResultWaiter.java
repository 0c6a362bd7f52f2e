package com.e1c.mobile;

/**
 * Blocks a thread until the UI thread hands over a result.
 */
public final class ResultWaiter {
    public boolean waiting;

    public synchronized void waitForResult() {
        while (waiting) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void notifyResult() {
        waiting = false;
        notifyAll();
    }
}
