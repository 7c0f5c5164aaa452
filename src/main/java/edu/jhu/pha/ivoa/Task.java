/*
 * Runs a unit of work on its own thread and reports progress to listeners. The protected
 * constructor creates a PropertyChangeSupport and a Thread wrapping the task; the public
 * constructors then set name, message and one listener. start() runs run(), which marks the task
 * RUNNING, calls the subclass's execute(), then marks it COMPLETED unless execute() already chose
 * CANCELLED or ERROR. Each status or message change fires an event on the thread that made it, and
 * cancel() interrupts the thread and sets CANCELLED. Because the thread is made once, start()
 * works once per task.
 */
package edu.jhu.pha.ivoa;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

public abstract class Task implements Runnable {

	/**
	 * Simple test driver.
	 * @param args the first element names a file to dump to stdout.
	 */
	public static void main(String[] args) throws Exception {
		// The anonymous listener prints every event's new value to stderr, so both status changes
		// and the line-count messages appear there.
		final Task t1 = new Task("runner", "", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				System.err.println(e.getNewValue());
				System.err.flush();
			}
		}) {

			public void execute() {
				try (BufferedReader in = new BufferedReader(new FileReader(args[0]))) {
					int nLines = 0;
					// Reading stops at end of file or once cancel() has interrupted the task's
					// thread; after three lines the message is "3 lines read.".
					for (String line = in.readLine(); line != null && !_myThread.isInterrupted(); line = in.readLine()) {
						System.out.println(line);
						this.setMessage(++nLines + " lines read.");
					}
					System.out.flush();
					// Marking CANCELLED here keeps run() from turning the status into COMPLETED
					// after an interrupted loop.
					if (this.getMyThread().isInterrupted()) setStatus(Task.CANCELLED);
				} catch (ClosedByInterruptException e) {
					setStatus(Task.CANCELLED);
				} catch (IOException e) {
					setStatus(Task.ERROR);
				}
			}
			
		};

		new Task("interrupter") {
			
			public void execute() {
				try {
					Thread.sleep(500);
					t1.cancel();
				}
				catch (Exception e) { e.printStackTrace(); }
			}
		};

		t1.start();
		t1.join();
	}
	
	/**
	 * Each code is also the index of its label in STATUS_STRINGS, so CANCELLED (3) shows as
	 * "Cancelled".
	 */
	public static final int WAITING = 0;
	public static final int RUNNING = 1;
	public static final int COMPLETED = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;
	
	public static final String[] STATUS_STRINGS = {"Waiting", "Running", "Completed", "Cancelled", "Error"};

	/**
	 * TaskView and TaskManager compare incoming event names against these two constants.
	 */
	public static final String MESSAGE_PROPERTY = "Message";
	public static final String STATUS_PROPERTY = "Status";

	public Task(String name) {
		this();
		this.setName(name);
	}

	public Task(String name, String message) {
		this(name);
		this.setMessage(message);
	}

	/**
	 * The listener is added after the name and message are set, so it misses the initial WAITING
	 * and message events.
	 */
	public Task(String name, String message, PropertyChangeListener listener) {
		this(name, message);
		this.addPropertyChangeListener(listener);
	}

	public String getName() { return _name; }
	public int getStatus() { return _status; }
	public String getStatusAsString() { return STATUS_STRINGS[this.getStatus()]; }
	public String getMessage() { return _message; }
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.getPropertyChangeSupport().addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	public void start() { this.getMyThread().start(); }
	/**
	 * The status is set on the caller's thread, so cancelling before start() leaves the task
	 * CANCELLED and run() returns at once.
	 */
	public void cancel() { this.getMyThread().interrupt(); setStatus(CANCELLED); }
	public void join() throws InterruptedException { this.getMyThread().join(); }
	public boolean isInterrupted() { return this.getMyThread().isInterrupted(); }

	public void run() {
		// A task cancelled before it started stays CANCELLED and does not execute.
		if (this.getStatus() == CANCELLED) return;
		this.setStatus(RUNNING);
		this.execute();
		// Only RUNNING becomes COMPLETED, so a status that execute() set, such as CANCELLED or
		// ERROR, survives.
		if (this.getStatus() == RUNNING) this.setStatus(COMPLETED);
	}

	public abstract void execute();
	
	public static String revision() {
		return "$Revision: 1.4 $";
	}

	/**
	 * The support object must exist before setStatus fires its first event, and the Thread wraps
	 * this task so start() ends up in run().
	 */
	protected Task() {
		this.setPropertyChangeSupport(new PropertyChangeSupport(this));
		this.setMyThread(new Thread(this));
		this.setStatus(WAITING);
	}
	
	protected void setName(String name) { _name = name; }
	
	/**
	 * Values outside 0 to 4 are rejected, which keeps the STATUS_STRINGS index in
	 * getStatusAsString within range.
	 */
	protected void setStatus(int status) { 
		if (status == WAITING || status == RUNNING || status == CANCELLED || status == ERROR || status == COMPLETED) {
			int oldValue = _status;
			_status = status;
			this.getPropertyChangeSupport().firePropertyChange(STATUS_PROPERTY, oldValue, _status);
		}
		else throw new IllegalArgumentException("Status value must be one of WAITING, RUNNING, CANCELLED, ERROR, or COMPLETED.");
	}
	
	protected void setMessage(String message) { 
		String oldValue = _message;
		_message = message; 
		// PropertyChangeSupport delivers nothing when old and new values are equal and non-null,
		// so repeating a message is silent.
		this.getPropertyChangeSupport().firePropertyChange(MESSAGE_PROPERTY, oldValue, _message);
	}
	
	protected Thread getMyThread() { return _myThread; }
	protected void setMyThread(Thread myThread) { _myThread = myThread; }

	protected PropertyChangeSupport getPropertyChangeSupport() { return _pcs; }
	protected void setPropertyChangeSupport(PropertyChangeSupport pcs) { _pcs = pcs; }

	protected String _name;
	protected int _status;
	protected String _message;
	protected PropertyChangeSupport _pcs;
	protected Thread _myThread;

}
