/*
 * Wraps a one-permit Semaphore as a lock with no owner, so it can be taken on one thread and freed
 * on another.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Drawing helpers of the layout elements.
 */
public class LEDraw
{
    /**
     * A lock that any thread may release, such as a script's answer waited for on the main thread:
     * unlock frees it once, however often it is called.
     */
    public static class DrawLock
    {
        private final Semaphore _semaphore;

        public DrawLock(boolean fair)
        {
            _semaphore = new Semaphore(1, fair);
        }

        public void lock()
        {
            _semaphore.acquireUninterruptibly();
        }

        public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException
        {
            return _semaphore.tryAcquire(timeout, unit);
        }

        public synchronized void unlock()
        {
            // Checked under this object's lock so two unlocks can't both release and leave two
            // permits, which would let two holders in.
            if (_semaphore.availablePermits() == 0)
            {
                _semaphore.release();
            }
        }
    }
}
