/*
 * Runs a background thread that only sleeps in 100 ms steps until stopDaemon() clears the running
 * flag, and lets a caller block in suspend() until another thread calls resume(). The volatile
 * flags carry this state between the calling threads and the daemon thread.
 */
package ch.dunes.scripting.debugger.mbean;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.debugger.DebugControl;

public class DebuggerDaemon implements Runnable {

	private Thread executionThread;
	private String debugLocationId;
	private DebugControl scriptingDebugger;
	private volatile boolean isRunning = false;
	private volatile boolean isSuspended = false;
	private Object locker = new Object();

	public DebuggerDaemon(String aDebugLocationLocation, DebugControl aScriptingDebugger) {
		debugLocationId = aDebugLocationLocation;
		scriptingDebugger = aScriptingDebugger;
	}

	public synchronized void startDaemon() {
		isRunning = true;
		executionThread = new Thread(this, "DebuggerDaemon : " + debugLocationId);
		executionThread.start();
	}

	public synchronized void stopDaemon() {
		isRunning = false;

		synchronized (locker) {
			locker.notifyAll();
		}
	}

	// Not synchronized on this instance so that resume() can end the wait
	public void suspend() {
		isSuspended = true;
		while (isSuspended) {
			try {
				synchronized (locker) {
					// The one-second timeout makes the loop recheck the flag even without a
					// notify: resume() only clears the flag and does not notify, so a suspended
					// caller wakes at the next check, at most about a second later.
					locker.wait(1000);
				}
			} catch (InterruptedException ex) {
				IgnoredException.ignore(ex);
			}
		}
	}

	public synchronized void resume() {
		isSuspended = false;
	}

	public void run() {
		while (isRunning) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				IgnoredException.ignore(ex);
			}
		}
	}
}
