package de.lanreto.system.java.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * A {@code FileDownloader} downloads a file from an url to a local path and shows the progress in a small window.
 */
public class FileDownloader {

	private String url;
	private String filePath;
	
	/**
	 * @param url the url of the file
	 * @param filePath the path the file is saved to, missing directories are created
	 */
	public FileDownloader(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}
	
	/**
	 * Downloads the file while a window with a progress bar over the read bytes is shown.
	 * The window is closed when the download ends.
	 * 
	 * @param title the title of the progress window
	 * @throws IOException if the download or saving fails
	 */
	public void downloadFileWithWindow(String title) throws IOException {
		
		File file = new File(filePath);
		file.getAbsoluteFile().getParentFile().mkdirs();
		
		URLConnection connection = new URL(url).openConnection();
		long length = connection.getContentLengthLong();
		
		JProgressBar progressBar = new JProgressBar(0, 100);
		//the length is unknown if the server doesn't send it
		progressBar.setIndeterminate(length <= 0);
		progressBar.setStringPainted(length > 0);
		
		JFrame window = new JFrame(title);
		window.add(progressBar);
		window.setSize(300, 80);
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			long bytesRead = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				bytesRead += count;
				if (length > 0) {
					progressBar.setValue((int) (bytesRead * 100 / length));
				}
			}
		} finally {
			window.dispose();
		}
	}

}
