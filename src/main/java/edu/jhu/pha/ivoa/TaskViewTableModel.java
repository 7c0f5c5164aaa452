/*
 * Presents TaskViews as a three-column table (Task, Status, Message) by delegating to a
 * DefaultTableModel. Two maps link each view to its row index and back, and addTaskView,
 * clearTaskViews and renumberMaps keep them in step with the delegate's rows. Rows are appended at
 * the end; after each removal the indexes are renumbered from zero so the maps still match the
 * delegate. The methods that change or read the maps are synchronized on the model.
 */
package edu.jhu.pha.ivoa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

class TaskViewTableModel implements TableModel {

	public TaskViewTableModel() {
		this.setTableModel(new DefaultTableModel(new String[] {"Task", "Status", "Message"}, 0));
	}
	
	/**
	 * Update the visual state of the table to match that of a specified task view.
	 * @param tv the task view whose state is to be propagated to the table.
	 */
	public synchronized void updateTaskView(TaskView tv) {
		// A view that has already been cleared has no entry, so late events from its task are
		// ignored.
		Integer rowInteger = (Integer) TASKVIEW2ROW.get(tv);
		if (rowInteger != null) {
			int rowNumber = ((Integer) TASKVIEW2ROW.get(tv)).intValue();
			this.setValueAt(tv.getMessage(), rowNumber, 2 /* Message column */);
			this.setValueAt(tv.getStatus(), rowNumber, 1 /* Status column */);
		}
	}

	// TableModel API implementation.
	
	public void addTableModelListener(TableModelListener listener) { this.getTableModel().addTableModelListener(listener); }
	public void removeTableModelListener(TableModelListener listener) { this.getTableModel().removeTableModelListener(listener); }
	public Class getColumnClass(int columnIndex) { return this.getTableModel().getColumnClass(columnIndex); }
	public int getColumnCount() { return this.getTableModel().getColumnCount(); }
	public String getColumnName(int columnIndex) { return this.getTableModel().getColumnName(columnIndex); }
	public int getRowCount() { return this.getTableModel().getRowCount(); }
	public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
	public Object getValueAt(int rowIndex, int columnIndex) { return this.getTableModel().getValueAt(rowIndex, columnIndex); }
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) { this.getTableModel().setValueAt(aValue, rowIndex, columnIndex); }

	public synchronized void addTaskView(TaskView tv) {
		// The new row's index is the current row count; with three rows the view becomes row 3.
		int rowNumber = this.getRowCount();
		TASKVIEW2ROW.put(tv, new Integer(rowNumber));
		ROW2TASKVIEW.put(new Integer(rowNumber), tv);
		this.getTableModel().addRow(new Object[] {tv.getName(), tv.getStatus(), tv.getMessage()});
	}

	public TaskView getTaskViewAt(int rowNumber) { return (TaskView) ROW2TASKVIEW.get(new Integer(rowNumber)); }

	/**
	 * Remove tasks at a given set of rows.
	 * @param rowNumbers an array of rows to clear tasks for.
	 */
	public synchronized void clearTaskViews(int[] rowNumbers) {
		// If rowNumbers is not null.
		if (rowNumbers != null) {
			// The array is sorted in place and walked from the highest row down, so each removal
			// leaves lower rows' indexes intact. Example: for {1, 3}, row 3 goes first; going
			// upward instead would shift old row 3 to 2.
			Arrays.sort(rowNumbers);
			int numRows = rowNumbers.length;
			TaskView victim;
			for (int i = numRows-1; i >= 0; i--) {
				int rowNumber = rowNumbers[i];
				victim = (TaskView) ROW2TASKVIEW.get(new Integer(rowNumber));
				// A running task is cancelled before its row goes, so its thread is asked to stop.
				if (victim.getTask().getStatus() == Task.RUNNING) victim.cancel();
				ROW2TASKVIEW.remove(new Integer(rowNumber));
				TASKVIEW2ROW.remove(victim);
				// Renumbering the maps closes the gap the same way removeRow does on the delegate:
				// rows 0, 1, 2 with 1 removed become 0, 1.
				this.renumberMaps();
				this.getTableModel().removeRow(rowNumber);
			}
		}
	}
	
	public synchronized void clearCompletedTaskViews() {
		List victimRowNumbers = new ArrayList();
		// The HashMap gives rows in no fixed order; clearTaskViews sorts them before removing.
		for (Iterator i = TASKVIEW2ROW.keySet().iterator(); i.hasNext(); ) {
			TaskView tv = (TaskView) i.next();
			// If completed, cancelled, or errored, clear this.
			int status = tv.getTask().getStatus();
			if (status == Task.COMPLETED || status == Task.CANCELLED || status == Task.ERROR) {
				victimRowNumbers.add(TASKVIEW2ROW.get(tv));
			}
		}
		int[] rowNumbers = new int[victimRowNumbers.size()];
		for (int i = 0; i < rowNumbers.length; i++) rowNumbers[i] = ((Integer) victimRowNumbers.get(i)).intValue();
		this.clearTaskViews(rowNumbers);
	}
	
	/**
	 * Only RUNNING tasks count, so a view still WAITING does not keep the repaint timer going.
	 */
	public synchronized int getActiveTaskCount() {
		int total = 0;
		for (Iterator i = TASKVIEW2ROW.keySet().iterator(); i.hasNext(); ) {
			TaskView tv = (TaskView) i.next();
			if (tv.getTask().getStatus() == Task.RUNNING) total++;
		}
		return total;
	}
	
	public static String revision() {
		return "$Revision: 1.3 $";
	}
	
	/**
	 * Renumber the rows in both maps consecutively from zero, keeping their order.
	 */
	protected synchronized void renumberMaps() {
		int curNewRow = 0;
		// Copying the keys into a TreeSet both orders them ascending and avoids changing the map
		// while iterating its key set. Each new index is at most the old one, and every lower key
		// has already been moved, so no put overwrites an entry still to be visited.
		for (Iterator i = new TreeSet(ROW2TASKVIEW.keySet()).iterator(); i.hasNext(); ) {
			Integer oldRow = (Integer) i.next();
			Integer newRow = new Integer(curNewRow);
			TaskView tv = (TaskView) ROW2TASKVIEW.get(oldRow);
			ROW2TASKVIEW.remove(oldRow);
			TASKVIEW2ROW.remove(tv);
			ROW2TASKVIEW.put(newRow, tv);
			TASKVIEW2ROW.put(tv, newRow);
			curNewRow++;
		}
	}
	
	protected DefaultTableModel getTableModel() { return _tm; }
	protected void setTableModel(DefaultTableModel tm) { _tm = tm; }

	/**
	 * TaskView does not override equals or hashCode, so this map is keyed by view identity.
	 */
	protected final Map TASKVIEW2ROW = new HashMap(); /* TaskView -> Row */ 
	protected final Map ROW2TASKVIEW = new TreeMap(); /* Row -> TaskView */
	protected DefaultTableModel _tm;

}
