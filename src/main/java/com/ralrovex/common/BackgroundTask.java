/*
 * A Runnable whose run method does nothing when executed.
 */
package com.ralrovex.common;

class BackgroundTask implements Runnable {

    @Override
    public void run() {
    }
}
