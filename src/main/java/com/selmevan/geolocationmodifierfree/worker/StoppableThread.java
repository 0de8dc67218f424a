package com.selmevan.geolocationmodifierfree.worker;

/**
 * A thread class, inherited from Thread. It has the ability to be resumed and cancelled.
 *
 */
public abstract class StoppableThread extends Thread {

	/** Whether the thread is cancelled. */
	protected boolean cancelled;
	/** Whether the thread is paused. */
	protected boolean paused;

	/**
	 * Guards paused; resumeWork wakes threads waiting on it.
	 */
	private final Object lock = new Object();

	/** Clears the paused state and wakes up the threads waiting on the lock. */
	public final void resumeWork() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	/** Marks the thread as cancelled. */
	public final void cancel() {
		// Not synchronized or volatile; the run loops only read it between items, so stopping is
		// not immediate.
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();
	}
}
