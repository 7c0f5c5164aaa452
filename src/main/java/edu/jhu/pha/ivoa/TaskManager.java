/*
 * Shows every added Task as a row in a Swing table and lets the user clear or cancel rows. addTask
 * wraps the task in a TaskView, listens to that view, appends a row to the TaskViewTableModel,
 * starts the repaint timer and then starts the task. Each event from a view rewrites its row, and
 * a status event stops the timer once no task is RUNNING. The timer repaints the table so the
 * indeterminate progress bars of running tasks keep animating. The menu-bar buttons work on the
 * selected rows or on finished tasks through the same model.
 */
package edu.jhu.pha.ivoa;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TaskManager implements PropertyChangeListener {
	
	/**
	 * Simple test driver.
	 * @param args URLs to download in parallel.
	 * @exception Exception if anything goes wrong.
	 */
	public static void main(String[] args) throws Exception {
    	TaskManager tm = new TaskManager();
    	tm.setVisible(true);

		// This demo task sets its message to "0" through "29", one value per second.
		tm.addTask(new Task("Dude", "Yo.") {

				public void execute() {
					try {
						for (int i = 0; i < 30; i++) {
							Thread.sleep(1000);
							setMessage("" + i);
						}
					}
					catch (Exception e) { e.printStackTrace(); }
				}

		});
		for (int i = 0; i < args.length; i++) {
			// Each URL argument becomes a download task named "Task0", "Task1" and so on, with
			// ".task" as its second argument.
			tm.addTask(new DownloadTask(new NameURLPair("Task" + i, new URL(args[i])), ".task"));
		}
	}
	
	/**
	 * The frame must exist before the menu bar is attached to it, and initTable must run before
	 * initRenderers because the renderer is installed on the table.
	 */
	public TaskManager() {
		// Instantiate the "container".
		this.setFrame(new JFrame("Tasks"));
		
		// Instantiate the menu bar and add some buttons.
		JMenuBar menubar = new JMenuBar();
		JButton clearButton = new JButton(new AbstractAction("Clear Completed Tasks") {
			public void actionPerformed(ActionEvent e) {
				getTableModel().clearCompletedTaskViews();
			}
		});
		clearButton.setToolTipText("Clear Tasks with Completed, Cancelled, or Error status");
		menubar.add(clearButton);
		menubar.add(new JButton(new AbstractAction("Clear Selected Tasks") {
			public void actionPerformed(ActionEvent e) {
				// Selected view rows are passed straight to the model; no row sorter is installed
				// here, so view and model indexes coincide.
				getTableModel().clearTaskViews(getTable().getSelectedRows());
			}
		}));
		menubar.add(new JButton(new AbstractAction("Cancel Selected Tasks") {
			public void actionPerformed(ActionEvent e) {
				cancelSelectedTasks(getTable().getSelectedRows());
			}
		}));
		this.getFrame().setJMenuBar(menubar);

		// Instantiate and initialize the table.
		this.initTable();
		this.initRenderers();
	}

	public void setVisible(boolean visible) { this.getFrame().setVisible(visible); }
	public boolean isVisible() { return this.getFrame().isVisible(); }
	
	public void addTask(Task task) {
		// Display the container if not already displayed.
		if (!this.isVisible()) this.setVisible(true);
		
		// Add a view for the new task.
		TaskView tv = new TaskView(task);
		// The manager listens to the view rather than the task, so when an event arrives the
		// view's display status is already updated.
		tv.addPropertyChangeListener(this);
		this.getTableModel().addTaskView(tv);
		
		// Make sure repaint events are firing regularly.
		if (!this.getTableRepaintTimer().isRunning()) this.getTableRepaintTimer().start();

		// Start the task.
		tv.start();
	}
	
	public void cancelSelectedTasks(int[] rowNumbers) {
		if (rowNumbers != null) {
			TaskViewTableModel tm = this.getTableModel();
			int numTasks = rowNumbers.length;
			for (int i = 0; i < numTasks; i++) {
				TaskView tv = tm.getTaskViewAt(rowNumbers[i]);
				tv.cancel();
			}
		}
	}
	
	/**
	 * The source is always a TaskView, because only addTask registers this listener. Example: with
	 * two running tasks, the first completion leaves a count of 1 and the timer runs on; the
	 * second leaves 0 and the timer stops.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		TaskViewTableModel tm = this.getTableModel();
		TaskView tv = (TaskView) e.getSource();
		String propName = e.getPropertyName();

		// Update the table.
		tm.updateTaskView(tv);

		// If this is a Status change and we now don't have any running tasks, stop repainting.
		if (Task.STATUS_PROPERTY.equals(propName) && tm.getActiveTaskCount() == 0 && this.getTableRepaintTimer().isRunning()) this.getTableRepaintTimer().stop();
	}
	
	public static String revision() {
		return "$Revision: 1.3 $";
	}
	
	protected void initRenderers() {
		// The selection colour comes from a default renderer drawing a selected cell, so custom
		// cells match the look-and-feel's highlight.
		Color selected = new DefaultTableCellRenderer().
			getTableCellRendererComponent(getTable(), "", true, true, 0, 0).getBackground();
		this.getTable().setDefaultRenderer(Object.class, new TableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component result = null;
				// The status column holds either a label string or a JProgressBar; the bar is
				// wrapped in a fresh JPanel on every paint.
				if (value instanceof JProgressBar) {
					result = new JPanel();
					((JPanel) result).add((JProgressBar) value);
				}
				else {
					result = new DefaultTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}
				// Unselected cells are always drawn white, whatever the default renderer chose.
				result.setBackground(isSelected ? selected : Color.WHITE);
				return result;
			}
			
		});
	}

	/**
	 * Sleeps five times for five seconds, updating its message after each sleep; an interrupt from
	 * cancel() ends it as CANCELLED and any other exception as ERROR.
	 */
	protected static class TestTask extends Task {
		public TestTask(String name) { super(name, "No sleeps."); }
		public void execute() {
			try {
				Thread.sleep(5000); this.setMessage("1 sleep.");
				Thread.sleep(5000); this.setMessage("2 sleeps.");
				Thread.sleep(5000); this.setMessage("3 sleeps.");
				Thread.sleep(5000); this.setMessage("4 sleeps.");
				Thread.sleep(5000); this.setMessage("5 sleeps.");
			} catch (InterruptedException e) {
				this.setStatus(Task.CANCELLED);
			} catch (Exception e) {
				this.setStatus(Task.ERROR);
			}
		}
	}

	/**
	 * Create our task table, and add it to a scroll pane in the container and add the scroll pane to the container.
	 */
	protected void initTable() {
		this.setTableModel(new TaskViewTableModel());
		this.setTable(new JTable(this.getTableModel()));
		this.getFrame().setContentPane(new JScrollPane(this.getTable()));
		this.getFrame().pack();
		// Create a repaint timer that fires about 30 times per second.
		this.setTableRepaintTimer(new Timer(32, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getTable().repaint();
			}
		}));
	}

	protected JFrame getFrame() { return _frame; }
	protected void setFrame(JFrame frame) { _frame = frame; }

	protected JTable getTable() { return _table; }
	protected void setTable(JTable table) { _table = table; }
	
	protected TaskViewTableModel getTableModel() { return _tm; }
	protected void setTableModel(TaskViewTableModel tm) { _tm = tm; }

	protected Timer getTableRepaintTimer() { return _tableRepaintTimer; }
	protected void setTableRepaintTimer(Timer tableRepaintTimer) { _tableRepaintTimer = tableRepaintTimer; }
	
	protected Timer _tableRepaintTimer;
	protected JFrame _frame;
	protected JTable _table;
    protected TaskViewTableModel _tm;
}
