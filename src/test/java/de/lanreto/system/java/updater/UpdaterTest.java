package de.lanreto.system.java.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The update check and the download against a release list served on 127.0.0.1; the files are
 * named as on Linux (NAME_VERSION.AppImage).
 */
public class UpdaterTest {

	private static final byte[] release = "neue Version".getBytes();
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private HttpServer server;
	private String link;
	private String page;
	
	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/") ? page.getBytes() : path.equals("/Program_1.0.10.AppImage") ? release : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		link = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
	
	@After
	public void stopServer() {
		server.stop(0);
	}
	
	private boolean newerVersionListed(String... fileNames) throws Exception {
		page = "<html><body><ul><li>Parent Directory</li>";
		for (String fileName : fileNames) {
			page += "<li>" + fileName + "</li>";
		}
		page += "</ul></body></html>";
		return new Updater(link, "Program", "1.0.5").checkForNewerVersion();
	}
	
	@Test
	public void newerReleaseIsFoundByNumericOrder() throws Exception {
		assertTrue(newerVersionListed("Program_1.0.4.AppImage", "Program_1.0.10.AppImage", "Program_1.0.9.AppImage"));
	}
	
	@Test
	public void olderReleasesOrOtherPlatformsAreNoUpdate() throws Exception {
		assertFalse(newerVersionListed("Program_1.0.4.AppImage", "Program_1.0.5.AppImage"));
		assertFalse(newerVersionListed("Program_1.0.10.msi"));
	}
	
	@Test
	public void versionsCompareByNumberAndMissingPartsCountAsZero() {
		VersionComparator comparator = new VersionComparator();
		assertEquals(-1, comparator.compare("1.0.10", "1.0.9"));
		assertEquals(1, comparator.compare("1.0.9", "1.0.10"));
		assertEquals(0, comparator.compare("1.0", "1.0.0"));
	}
	
	@Test
	public void downloadCreatesFolderAndSavesServedBytes() throws Exception {
		File target = new File(folder.getRoot(), "Downloads/Program_1.0.10.AppImage");
		new FileDownloader(link + "Program_1.0.10.AppImage", target.getPath()).downloadFileWithWindow("Downloading update ...");
		assertArrayEquals(release, Files.readAllBytes(target.toPath()));
	}
	
	@Test(expected = IOException.class)
	public void missingFileOnServerThrows() throws Exception {
		new FileDownloader(link + "Program_2.0.0.AppImage", new File(folder.getRoot(), "fehlt").getPath()).downloadFileWithWindow("Downloading update ...");
	}

}
