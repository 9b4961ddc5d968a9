/*
 * One shared waiter: MainActivity.onViewCreateDone sets state to 1 under lock and then notifies on
 * this object's monitor, while CastHost resets latch to null before each test.
 */
package util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * What a cast start waits on: latch until the player screen resumes, then this object's monitor
 * until state turns 1 (the view is built).
 */
public final class PlayWaiter {
    public static final PlayWaiter instance = new PlayWaiter();

    public final ReentrantLock lock = new ReentrantLock();
    public volatile int state;
    public volatile CountDownLatch latch;
}
