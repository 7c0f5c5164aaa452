package edu.jhu.pha.ivoa;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.us_vo.www.SimpleResource;

/**
 * The query window: ServicePanel at the top chooses CONE or CAS, the input panel of that service
 * sits below it, and ControlPanel's OK downloads the query answers as DownloadTasks shown in one
 * TaskManager. Cone and CAS answers are kept in the current directory; prefetched SIAP answers and
 * their images are temp files, and Cache records each image's remote URL -> local file URL.
 */
public class QueryFrame extends JFrame implements ActionListener, PropertyChangeListener {

	public static final String IMAGE_UCD = "VOX:Image_AccessReference";

	/**
	 * @param args the service list file: one service a line, TYPE, short name, title and service
	 *             URL separated by tabs. CONE and SIAP lines are used, others and # lines skipped.
	 */
	public static void main(String[] args) throws Exception {
		final List cone = new ArrayList(), siap = new ArrayList();
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			String[] s = line.split("\t");
			if (s.length == 4 && s[0].equals("CONE")) cone.add(new SimpleResource(s[1], s[2], s[3]));
			if (s.length == 4 && s[0].equals("SIAP")) siap.add(new SimpleResource(s[1], s[2], s[3]));
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new QueryFrame((SimpleResource[]) cone.toArray(new SimpleResource[0]),
					(SimpleResource[]) siap.toArray(new SimpleResource[0])).setVisible(true);
			}
		});
	}

	public QueryFrame(SimpleResource[] services, SimpleResource[] siapServices) {
		super("VO Query");
		_conePanel = new ConeInputPanel(services, siapServices);
		getContentPane().add(_servicePanel, BorderLayout.NORTH);
		getContentPane().add(_conePanel, BorderLayout.CENTER);
		getContentPane().add(new ControlPanel(this), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * OK downloads the answers of the chosen service; Cancel closes the window (and the Tasks
	 * window if it was never shown, so that the program can end).
	 */
	public void actionPerformed(ActionEvent e) {
		if (ControlPanel.CANCEL_COMMAND.equals(e.getActionCommand())) {
			dispose();
			if (!_taskManager.isVisible()) _taskManager.getFrame().dispose();
			return;
		}
		boolean cone = _servicePanel.getService() == ServicePanel.CONE;
		NameURLPair[] pairs = cone ? _conePanel.getConeURLs() : _casPanel.getCASURLs();
		for (int i = 0; i < pairs.length; i++) _taskManager.addTask(new DownloadTask(pairs[i], ".xml", false));
		if (cone && _conePanel.prefetchImages()) {
			pairs = _conePanel.getSIAPURLs();
			for (int i = 0; i < pairs.length; i++) {
				DownloadTask siap = new DownloadTask(pairs[i], ".xml");
				siap.addPropertyChangeListener(this);
				_taskManager.addTask(siap);
			}
		}
	}

	/**
	 * Swaps the input panel when the service changes, and downloads the images a SIAP answer lists
	 * once the answer has arrived.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (ServicePanel.SERVICE_PROPERTY.equals(e.getPropertyName())) {
			boolean cone = _servicePanel.getService() == ServicePanel.CONE;
			getContentPane().remove(cone ? (JPanel) _casPanel : _conePanel);
			getContentPane().add(cone ? (JPanel) _conePanel : _casPanel, BorderLayout.CENTER);
			validate();
			repaint();
		}
		else if (DownloadTask.LOCAL_FILE_PROPERTY.equals(e.getPropertyName())) {
			try {
				prefetchImages(((DownloadTask) e.getSource()).getName(), (File) e.getNewValue());
			}
			catch (Exception ex) {
				ErrorPrompter.showErrorDialog(null, "Problem reading SIAP answer.", ex);
			}
		}
	}

	/**
	 * Downloads each image (the field whose UCD is VOX:Image_AccessReference) of a SIAP answer.
	 */
	protected void prefetchImages(String name, File siapAnswer) throws Exception {
		InputStream in = new FileInputStream(siapAnswer);
		VOTWrap.Resource[] resources = VOTWrap.createVOTable(in).getResources();
		in.close();
		for (int r = 0; r < resources.length; r++) {
			VOTWrap.Table[] tables = resources[r].getTables();
			for (int t = 0; t < tables.length; t++) {
				VOTWrap.Field[] fields = tables[t].getFields();
				for (int f = 0; f < fields.length; f++) {
					if (!IMAGE_UCD.equals(fields[f].getUCD()) || tables[t].getTableData() == null) continue;
					VOTWrap.TR[] rows = tables[t].getTableData().getTRs();
					for (int i = 0; i < rows.length; i++) {
						URL url = new URL(rows[i].getTD(f).getPCDATA().trim());
						DownloadTask image = new DownloadTask(new NameURLPair(name + "-" + (i + 1), url), "");
						image.addPropertyChangeListener(_cacheRecorder);
						_taskManager.addTask(image);
					}
				}
			}
		}
	}

	/**
	 * Records remote URL -> local file URL in the cache when an image has arrived.
	 */
	protected final PropertyChangeListener _cacheRecorder = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			if (DownloadTask.LOCAL_FILE_PROPERTY.equals(e.getPropertyName())) {
				try {
					_cache.put(((DownloadTask) e.getSource()).getNameURLPair().getURL(), ((File) e.getNewValue()).toURI().toURL());
				}
				catch (Exception ex) {
					ErrorPrompter.showErrorDialog(null, "Problem recording image.", ex);
				}
			}
		}
	};

	protected final ServicePanel _servicePanel = new ServicePanel(this);
	protected final ConeInputPanel _conePanel;
	protected final CASInputPanel _casPanel = new CASInputPanel();
	protected final TaskManager _taskManager = new TaskManager();
	protected final Cache _cache = new Cache();
}
