/*
 * Drives QueryFrame through its real panels. A local HTTP server, started once per class on a free
 * port with the stubs/data directory, answers the cone and SIAP requests and, acting as a proxy,
 * the CAS query. Each test fills the panel fields, clicks OK or Cancel on the Swing event thread,
 * then joins every DownloadTask listed in the Tasks window and reads the VOTable answers with
 * VOTWrap. The server and its base URL are shared static state. The frame and the answer files
 * belong to one test and are removed in cleanUp. Tests that change java.io.tmpdir or the proxy
 * properties put the old values back in finally, and every test has a 30 second timeout because
 * downloads and dialogs run on other threads.
 */
package edu.jhu.pha.ivoa;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.us_vo.www.SimpleResource;

import com.sun.net.httpserver.HttpServer;

/** The query window's OK and Cancel through the real panels, against the stand-in server. */
public class QueryFrameTest
{
    static HttpServer server;
    static String base;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    QueryFrame frame;
    /**
     * Filled by finish with the local file of every download not made as a temp file.
     */
    final List<File> answers = new ArrayList<>();

    @BeforeClass public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = standin.VOServer.start(0, new File("stubs/data"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }
    @AfterClass public static void stopServer() { server.stop(0); }

    /** Cone and CAS answers land in the current directory: removed here, like the frames. */
    @After public void cleanUp() {
        for (File f : answers) f.delete();
        // The Tasks window is a separate frame owned by the task manager, so it is disposed on its
        // own.
        if (frame != null) { frame.dispose(); frame._taskManager.getFrame().dispose(); }
    }

    /**
     * Offers two cone services, the first at the given URL so a test can pass a broken one, the
     * second fixed to the star catalogue, plus one SIAP service. The frame is kept for cleanUp.
     */
    QueryFrame open(String coneURL) {
        return frame = new QueryFrame(
            new SimpleResource[] {new SimpleResource("SCAT", "all", coneURL), new SimpleResource("SCAT-Stars", "stars", base + "/cone?CAT=star&")},
            new SimpleResource[] {new SimpleResource("SIMG", "images", base + "/siap?")});
    }

    void click(String command) throws Exception {
        // The control panel is the SOUTH component of the content pane's BorderLayout.
        // invokeAndWait runs the click on the event thread and returns only after its handler has
        // finished.
        ControlPanel control = (ControlPanel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        SwingUtilities.invokeAndWait(() -> (command.equals("OK") ? control._okButton : control._cancelButton).doClick());
    }

    /** Joins every task in the Tasks window (images are added while their SIAP answer finishes). */
    List<DownloadTask> finish() throws Exception {
        List<DownloadTask> tasks = new ArrayList<>();
        // The row count is read again on every pass, so rows added while an earlier task is being
        // joined are still reached.
        for (int i = 0; i < frame._taskManager.getTableModel().getRowCount(); i++) {
            DownloadTask task = (DownloadTask) frame._taskManager.getTableModel().getTaskViewAt(i).getTask();
            task.join();
            if (!task.isTempFile()) answers.add(task.getLocalFile());
            // The task name is the assertion message, so a failure shows which download did not
            // complete.
            assertEquals(task.getName(), Task.COMPLETED, task.getStatus());
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Returns the given column's cell text for each row of the first table in the first resource.
     */
    static List<String> column(File votable, int column) throws Exception {
        List<String> cells = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(votable)) {
            for (VOTWrap.TR tr : VOTWrap.createVOTable(in).getResource(0).getTable(0).getTableData().getTRs()) cells.add(tr.getTD(column).getPCDATA());
        }
        return cells;
    }

    void cone(double ra, double dec, double radius) {
        frame._conePanel._raSpinner.setValue(ra);
        frame._conePanel._decSpinner.setValue(dec);
        frame._conePanel._radiusSpinner.setValue(radius);
    }

    @Test(timeout = 30000)
    public void coneOkDownloadsTheRowsInsideTheConeOfEachSelectedService() throws Exception {
        open(base + "/cone?");
        // Selects both cone services, rows 0 and 1.
        frame._conePanel._serviceList.setSelectionInterval(0, 1);
        cone(10, 10, 0.2);
        click("OK");
        List<DownloadTask> tasks = finish();
        assertEquals(2, tasks.size());
        // The answer is named from the service's short name and the cone values and written in the
        // working directory. Both paths are made canonical because one may be relative.
        assertEquals(new File("SCAT-RA_10.0-Dec_10.0-Radius_0.2.xml").getCanonicalFile(), tasks.get(0).getLocalFile().getCanonicalFile());
        // The all-objects service returns three rows in the 0.2 degree cone; the star service
        // returns two of them.
        assertEquals(Arrays.asList("SC 0040+1000", "SC 0040+1006", "SC 0039+0957"), column(tasks.get(0).getLocalFile(), 0));
        assertEquals(Arrays.asList("SC 0040+1000", "SC 0040+1006"), column(tasks.get(1).getLocalFile(), 0));
    }

    @Test(timeout = 30000)
    public void prefetchDownloadsTheSiapAnswerAndItsImagesIntoTheCache() throws Exception {
        String oldTmp = System.getProperty("java.io.tmpdir");
        // Redirected so the prefetched answer and images land in the temporary folder, as checked
        // below.
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        try {
            open(base + "/cone?");
            frame._conePanel._siapServiceList.setSelectedIndex(0);
            frame._conePanel._prefetchCheckBox.setSelected(true);
            cone(180, -30, 0.1);
            click("OK");
            List<DownloadTask> tasks = finish();
            // One SIAP answer plus one task for each of its three images.
            assertEquals(4, tasks.size());
            // Column 5 of the SIAP answer holds each image's URL, which is also the key in the
            // frame's cache.
            List<String> images = column(tasks.get(0).getLocalFile(), 5);
            assertEquals(3, images.size());
            for (int i = 0; i < 3; i++) {
                URL local = frame._cache.get(new URL(images.get(i)));
                assertEquals(tasks.get(i + 1).getLocalFile().toURI().toURL(), local);
                assertEquals(tmp.getRoot(), tasks.get(i + 1).getLocalFile().getParentFile());
                // A PNG file's signature has "PNG" at bytes 1 to 3, so this shows the cached file
                // is the image.
                assertEquals("PNG", new String(Files.readAllBytes(new File(local.toURI()).toPath()), 1, 3, "ISO-8859-1"));
            }
        } finally {
            System.setProperty("java.io.tmpdir", oldTmp);
        }
    }

    @Test(timeout = 30000)
    public void casOkRunsTheSqlThroughTheProxyAndCancelCloses() throws Exception {
        // The proxy properties point at the local server so the CAS request is answered by it. The
        // old values are kept for restore.
        String oldHost = System.getProperty("http.proxyHost"), oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            open(base + "/cone?");
            // The CAS button is found by position: the first component of the service panel's
            // second child.
            AbstractButton cas = (AbstractButton) ((JPanel) frame._servicePanel.getComponent(1)).getComponent(0);
            SwingUtilities.invokeAndWait(() -> cas.doClick());
            // Clicking it swaps the frame's CENTER component to the CAS panel.
            assertSame(frame._casPanel, ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
            frame._casPanel._queryField.setText("select name from catalog\nwhere mag < 12.5 order by name");
            click("OK");
            List<DownloadTask> tasks = finish();
            assertEquals("CAS", tasks.get(0).getName());
            assertEquals(Arrays.asList("SC 0039+1027", "SC 0040+1000", "SC 0534+2201", "SC 1202-3045"), column(tasks.get(0).getLocalFile(), 0));
            click("Cancel");
            // Cancel disposes the frame, so it is no longer displayable.
            assertFalse(frame.isDisplayable());
        } finally {
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
        }
    }

    static void restore(String key, String value) {
        // Null clears the property, because System.setProperty throws on a null value.
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    @Test(timeout = 30000)
    public void malformedServiceURLEndsInErrorPromptersDialog() throws Exception {
        // The unknown protocol makes building the cone URL fail.
        open("nosuch://127.0.0.1/cone?");
        frame._conePanel._serviceList.setSelectedIndex(0);
        NameURLPair[][] urls = new NameURLPair[1][];
        // getConeURLs runs on its own thread so this thread stays free to find and close the modal
        // error dialog it raises. The array lets the lambda hand back its result.
        Thread prompt = new Thread(() -> urls[0] = frame._conePanel.getConeURLs());
        prompt.start();
        String text = closeErrorDialog();
        prompt.join();
        // The broken service is skipped, leaving no URLs.
        assertEquals(0, urls[0].length);
        // The spinners are left at zero, so the query adds RA, DEC and SR of 0.0 to the base URL.
        assertTrue(text, text.startsWith("Malformed URL: nosuch://127.0.0.1/cone?RA=0.0&DEC=0.0&SR=0.0.  Skipping.\n"));
        assertTrue(text, text.contains("java.net.MalformedURLException: unknown protocol: nosuch"));
    }

    @Test(timeout = 30000)
    public void servicesWithoutShortNamesStillGiveTheirURLs() throws Exception {
        frame = new QueryFrame(new SimpleResource[] {new SimpleResource(null, "all", base + "/cone?")},
            new SimpleResource[] {new SimpleResource(null, "images", base + "/siap?")});
        frame._conePanel._serviceList.setSelectedIndex(0);
        frame._conePanel._siapServiceList.setSelectedIndex(0);
        // A null short name contributes nothing, so each name starts with its dash.
        assertEquals("-RA_0.0-Dec_0.0-Radius_0.0", frame._conePanel.getConeURLs()[0].getName());
        assertEquals("-SIAP-RA_0.0-Dec_0.0-Radius_0.0", frame._conePanel.getSIAPURLs()[0].getName());
    }

    /**
     * Collects every descendant, depth first, each child before its own children.
     */
    static List<Component> components(Container c) {
        List<Component> all = new ArrayList<>();
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container) all.addAll(components((Container) child));
        }
        return all;
    }

    static AbstractButton button(Container c, String text) {
        // Returns the first button whose text matches, or null if there is none.
        for (Component child : components(c)) if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
        return null;
    }

    /**
     * Waits for ErrorPrompter's modal dialog, shows and hides its details and closes it with OK;
     * returns its message, a new line and the stack trace it showed.
     */
    static String closeErrorDialog() throws Exception {
        // Polls every 50 ms with no limit of its own; the calling test's timeout ends the wait if
        // no dialog shows.
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
                    JDialog dialog = (JDialog) w;
                    String[] text = new String[1];
                    // All Swing access runs on the event thread. Toggling details checks that the
                    // trace area's visibility follows the buttons, and the one-element array
                    // carries the text out of the lambda.
                    SwingUtilities.invokeAndWait(() -> {
                        button(dialog, "Show Details").doClick();
                        JTextArea trace = (JTextArea) components(dialog).stream().filter(c -> c instanceof JTextArea).findFirst().get();
                        assertTrue(trace.isShowing());
                        button(dialog, "Hide Details").doClick();
                        assertFalse(trace.isShowing());
                        JLabel message = (JLabel) components(dialog).stream().filter(c -> c instanceof JLabel).findFirst().get();
                        text[0] = message.getText() + "\n" + trace.getText();
                        // OK closes the dialog, which lets the caller that raised it go on.
                        button(dialog, "OK").doClick();
                    });
                    return text[0];
                }
            }
            Thread.sleep(50);
        }
    }
}
