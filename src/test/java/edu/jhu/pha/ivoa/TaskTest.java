/*
 * Exercises Task status changes, DownloadTask naming and failure, and TaskManager with its table
 * model. Blocker sleeps a minute, so it stays running until a test cancels it. Before each test
 * java.io.tmpdir points at a TemporaryFolder, and after it the old value is put back, so downloads
 * land there. Status changes are captured by a property change listener that keeps only
 * STATUS_PROPERTY events.
 */
package edu.jhu.pha.ivoa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Task, DownloadTask, TaskManager and its table model; downloads go to a temp directory. */
public class TaskTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    String oldTmp;

    @Before public void useTempDir() {
        oldTmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    }
    @After public void restoreTempDir() { System.setProperty("java.io.tmpdir", oldTmp); }

    /** Runs until cancelled, ignoring the interrupt, like a task that never checks it. */
    static class Blocker extends Task {
        Blocker(String name) { super(name, "blocking"); }
        /**
         * Sixty seconds outlasts every test timeout, so the sleep ends early only if the thread is
         * interrupted.
         */
        public void execute() { try { Thread.sleep(60000); } catch (InterruptedException e) { } }
    }

    static List<Object> statuses(Task task) {
        List<Object> events = new ArrayList<>();
        // The listener must be added before start so the RUNNING event is not missed. The returned
        // list fills as events arrive.
        task.addPropertyChangeListener(e -> { if (Task.STATUS_PROPERTY.equals(e.getPropertyName())) events.add(e.getNewValue()); });
        return events;
    }

    @Test(timeout = 10000)
    public void taskMainDumpsTheFileAndReportsLinesRead() throws Exception {
        File file = tmp.newFile("three.txt");
        Files.write(file.toPath(), "a\nb\nc\n".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        PrintStream oldOut = System.out, oldErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            // main writes the file's lines to standard out and its progress to standard error.
            // Both streams are swapped back in finally, even if main throws.
            Task.main(new String[] {file.getPath()});
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        assertEquals("a\nb\nc\n", out.toString());
        assertEquals("1\n1 lines read.\n2 lines read.\n3 lines read.\n2\n", err.toString());
    }

    @Test(timeout = 10000)
    public void statusRules() throws Exception {
        // execute sets ERROR itself, so the events end with ERROR and no COMPLETED follows.
        Task failing = new Task("failing") { public void execute() { setStatus(ERROR); } };
        List<Object> events = statuses(failing);
        failing.start();
        failing.join();
        assertEquals(Arrays.asList(Task.RUNNING, Task.ERROR), events);
        assertEquals("Error", failing.getStatusAsString());
        // A task starts only once; a second start throws IllegalThreadStateException as a Thread
        // does.
        try { failing.start(); fail("started twice"); } catch (IllegalThreadStateException e) { }
        // 5 is not an accepted status.
        try { failing.setStatus(5); fail("status 5"); } catch (IllegalArgumentException e) { }

        Blocker blocker = new Blocker("blocker");
        // Cancelling a task that never started sets CANCELLED directly.
        blocker.cancel();
        assertEquals(Task.CANCELLED, blocker.getStatus());
        Task done = new Task("done") { public void execute() { } };
        events = statuses(done);
        done.start();
        done.join();
        // An execute that returns normally ends in COMPLETED.
        assertEquals(Arrays.asList(Task.RUNNING, Task.COMPLETED), events);
    }

    @Test
    public void downloadFilesAreNumberedWhenTheNameIsTaken() throws Exception {
        String dir = tmp.getRoot().getPath();
        for (String name : new String[] {"a.vot", "a_1.vot", "a_2.vot"}) {
            // Each file created in the loop takes its name, so the next call moves on: a.vot, then
            // a_1.vot, then a_2.vot.
            File file = DownloadTask.createTempFile(dir, "a", ".vot", false);
            assertEquals(new File(dir, name), file);
            assertTrue(file.createNewFile());
        }
    }

    @Test(timeout = 10000)
    public void failingDownloadPromptsAndEndsInError() throws Exception {
        // The URL names a missing file, so reading it raises FileNotFoundException.
        DownloadTask task = new DownloadTask(new NameURLPair("missing", new File(tmp.getRoot(), "none").toURI().toURL()), ".vot");
        List<Object> events = statuses(task);
        task.start();
        // The task reports the error in a modal dialog, which must be closed before join can
        // return.
        assertTrue(QueryFrameTest.closeErrorDialog().startsWith("Problem retrieving data.\njava.io.FileNotFoundException"));
        task.join();
        assertEquals(Arrays.asList(Task.RUNNING, Task.ERROR), events);
        // A failed download leaves no local file.
        assertNull(task.getLocalFile());
    }

    @Test(timeout = 10000)
    public void taskManagerDownloadsCancelsAndClears() throws Exception {
        File source = tmp.newFile("source.txt");
        Files.write(source.toPath(), "twelve bytes".getBytes());
        TaskManager tm = new TaskManager();
        try {
            // The pair's name and the suffix give the file name Task0.task in the redirected temp
            // directory.
            DownloadTask download = new DownloadTask(new NameURLPair("Task0", source.toURI().toURL()), ".task");
            Blocker blocker = new Blocker("blocker");
            tm.addTask(download);
            tm.addTask(blocker);
            download.join();
            TaskViewTableModel model = tm.getTableModel();
            // the status is set before the listeners hear of it: wait for the row to show it
            while (!(model.getValueAt(1, 1) instanceof JProgressBar)) Thread.sleep(10);
            // "twelve bytes" is 12 bytes, reported in the message column.
            assertEquals(Arrays.asList("Task0", "Completed", "12 bytes read."), row(model, 0));
            assertEquals(new File(tmp.getRoot(), "Task0.task"), download.getLocalFile());
            assertEquals("twelve bytes", new String(Files.readAllBytes(download.getLocalFile().toPath())));

            tm.cancelSelectedTasks(new int[] {1});
            blocker.join();
            assertEquals(Arrays.asList("blocker", "Cancelled", "blocking"), row(model, 1));
            // The repaint timer is stopped once no task runs.
            assertFalse(tm.getTableRepaintTimer().isRunning());
            // Completed and cancelled rows both count as finished, so both are removed.
            model.clearCompletedTaskViews();
            assertEquals(0, model.getRowCount());
        } finally {
            tm.getFrame().dispose();
        }
    }

    static List<Object> row(TaskViewTableModel model, int row) {
        return Arrays.asList(model.getValueAt(row, 0), model.getValueAt(row, 1), model.getValueAt(row, 2));
    }

    @Test(timeout = 10000)
    public void clearingRowsRenumbersTheRestAndCancelsRunningTasks() throws Exception {
        TaskViewTableModel model = new TaskViewTableModel();
        TaskView[] views = new TaskView[4];
        // Four blockers are added, but only t2 is started.
        for (int i = 0; i < 4; i++) model.addTaskView(views[i] = new TaskView(new Blocker("t" + i)));
        views[2].start();
        while (views[2].getTask().getStatus() != Task.RUNNING) Thread.sleep(10);
        // The indexes are given out of order; both rows go, the running task is cancelled, and the
        // remaining rows move down.
        model.clearTaskViews(new int[] {2, 0});
        assertEquals(Task.CANCELLED, views[2].getTask().getStatus());
        assertEquals(2, model.getRowCount());
        assertSame(views[1], model.getTaskViewAt(0));
        assertSame(views[3], model.getTaskViewAt(1));
        assertEquals("t3", model.getValueAt(1, 0));
        views[3].cancel();
        // The row text is refreshed through updateTaskView before it is read.
        model.updateTaskView(views[3]);
        assertEquals("Cancelled", model.getValueAt(1, 1));
        // The cancelled t3 is cleared, while t1, never started, stays.
        model.clearCompletedTaskViews();
        assertSame(views[1], model.getTaskViewAt(0));
        assertEquals(1, model.getRowCount());
    }
}
