/*
 * Adapts a Task for display: it listens to its task, passes message events on unchanged and turns
 * status events into a display value. That value is the status label, or a new indeterminate
 * JProgressBar while the task is RUNNING. Listeners added here receive events whose source is this
 * view, not the task.
 */
package edu.jhu.pha.ivoa;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JProgressBar;

class TaskView implements PropertyChangeListener {

	public TaskView(Task task) {
		_task = task;
		_task.addPropertyChangeListener(this);
		// Setting the display status now gives addTaskView a value for the Status column before
		// any event arrives.
		this.updateStatus();
	}
	
	public String getName() { return _task.getName(); }
	public String getMessage() { return _task.getMessage(); }
	public Object getStatus() { return _status; }
	
	public Task getTask() { return _task; }
	public void start() { _task.start(); }
	public void cancel() { _task.cancel(); }

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_pcs.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_pcs.removePropertyChangeListener(listener);
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		String propName = e.getPropertyName();
		if (Task.MESSAGE_PROPERTY.equals(propName)) _pcs.firePropertyChange(Task.MESSAGE_PROPERTY, e.getOldValue(), e.getNewValue());
		else if (Task.STATUS_PROPERTY.equals(propName)) {
			Object oldValue = this.getStatus();
			this.updateStatus();
			// Old and new values are display objects, so listeners see a label or a progress bar
			// rather than the int code.
			_pcs.firePropertyChange(Task.STATUS_PROPERTY, oldValue, this.getStatus());
		}
	}
	
	public static String revision() {
		return "$Revision: 1.3 $";
	}
	
	/**
	 * Update the visual state of the this task.
	 */
	protected void updateStatus() {
		_status = _task.getStatusAsString();
		//If task is running, display an indeterminate progressbar.
		if(_task.getStatus() == Task.RUNNING){
			_status = new JProgressBar();
			((JProgressBar)_status).setIndeterminate(true);
		}
	}
	
	protected Object _status;
	protected Task _task;
	/**
	 * Initialised at declaration, so it exists before the constructor registers with the task and
	 * the first event can be forwarded.
	 */
	protected PropertyChangeSupport _pcs = new PropertyChangeSupport(this);
	
}
