package com.selmevan.geolocationmodifierfree.worker;

/**
 * A thread class, inherited from Thread. It has the ability to be resumed and cancelled.
 *
 */
public abstract class StoppableThread extends Thread {

	/** Whether the thread is cancelled. */
	protected volatile boolean cancelled;
	/** Whether the thread is paused. */
	protected boolean paused;

	/**
	 * Guards paused; a paused subclass waits on it, and resumeWork wakes it.
	 */
	protected final Object lock = new Object();

	/** Clears the paused state and wakes up the threads waiting on the lock. */
	public final void resumeWork() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	/** Marks the thread as cancelled. */
	public final void cancel() {
		// The flag is volatile, so the run loops see it; they read it only between items, so
		// stopping is not immediate.
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();
	}
}
