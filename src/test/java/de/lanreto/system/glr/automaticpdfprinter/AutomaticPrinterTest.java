package de.lanreto.system.glr.automaticpdfprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The two jobs of the tray program, as Main joins them: printing the relevant mails of a GreenMail
 * IMAP server on the CUPS queue PDF, and saving the settings through the SettingFrame.
 * Needs a display with a system tray and the CUPS-PDF queue (see .ci/run).
 */
public class AutomaticPrinterTest {

	private static final String stamp = String.valueOf(System.currentTimeMillis());
	private static final File printed = new File(System.getProperty("user.home"), "PDF");
	
	private static GreenMail greenMail;
	private static Main main;
	
	@BeforeClass
	public static void startProgram() throws Exception {
		
		System.setProperty("mail.imap.port", String.valueOf(ServerSetupTest.IMAP.getPort()));
		greenMail = new GreenMail(ServerSetupTest.IMAP);
		greenMail.start();
		GreenMailUser user = greenMail.setUser("drucker@localhost", "drucker", "geheim");
		
		user.deliver(TestMails.withAttachment("Rechnung #druck", new Date(2000), "zweite-" + stamp + ".pdf", "application/pdf"));
		user.deliver(TestMails.withAttachment("Lieferschein #druck", new Date(1000), "erste-" + stamp + ".PDF", "application/pdf"));
		user.deliver(TestMails.withAttachment("Newsletter", new Date(3000), "fremd-" + stamp + ".pdf", "application/pdf"));
		
		new File(Main.APPDATAFOLDER_STRING).mkdirs();
		ConfigReaderAndWriter.saveConfigFile(settings());
		
		/* Die Logdatei lässt sich nicht öffnen: das Programm startet trotzdem */
		File logFile = new File(Main.APPDATAFOLDER_STRING + "log.txt");
		logFile.delete();
		logFile.mkdirs();
		
		main = new Main();
	}
	
	@AfterClass
	public static void stopServer() {
		greenMail.stop();
	}
	
	private static Settings settings() {
		Settings settings = new Settings();
		settings.setServerAddress("127.0.0.1");
		settings.setUserName("drucker");
		settings.setPassword("geheim");
		settings.setFolderName("INBOX");
		settings.setPrintServiceName("PDF");
		settings.setSelectionString("#druck");
		return settings;
	}
	
	@Test
	public void printsTheSelectedMailsAndMarksThemRead() throws Exception {
		
		waitFor(() -> TestMails.seenFlags("drucker").getOrDefault("Rechnung #druck", false) && TestMails.seenFlags("drucker").getOrDefault("Lieferschein #druck", false));
		assertFalse(TestMails.seenFlags("drucker").get("Newsletter"));
		
		waitFor(() -> printedFiles("erste-") == 1 && printedFiles("zweite-") == 1);
		assertEquals(0, printedFiles("fremd-"));
	}
	
	@Test
	public void savesTestedSettings() throws Exception {
		
		File settingsFile = new File(Main.APPDATAFOLDER_STRING + "settings.xml");
		settingsFile.delete();
		
		SettingFrame frame = new SettingFrame(main, new Settings());
		Settings expected = settings();
		setText(frame, "jTMailServerName", expected.getServerAddress());
		setText(frame, "jTMailUserName", expected.getUserName());
		setText(frame, "jTMailPassword", expected.getPassword());
		setText(frame, "jTMailServerFolder", expected.getFolderName());
		setText(frame, "jTSelector", expected.getSelectionString());
		((JComboBox<?>) field(frame, "jCPrinter")).setSelectedItem(expected.getPrintServiceName());
		
		for(Component component : frame.getContentPane().getComponents())
			if(component instanceof JButton && ((JButton) component).getText().contains("Testen und Speichern"))
				SwingUtilities.invokeLater(((JButton) component)::doClick);
		
		waitFor(() -> !frame.isDisplayable());
		assertTrue(settingsFile.exists());
		
		Settings saved = ConfigReaderAndWriter.readConfigFile();
		assertEquals(expected.getServerAddress(), saved.getServerAddress());
		assertEquals(expected.getUserName(), saved.getUserName());
		assertEquals(expected.getPassword(), saved.getPassword());
		assertEquals(expected.getFolderName(), saved.getFolderName());
		assertEquals(expected.getPrintServiceName(), saved.getPrintServiceName());
		assertEquals(expected.getSelectionString(), saved.getSelectionString());
	}
	
	@Test
	public void opensSettingsWithoutPrinters() throws Exception {
		
		/* Ohne erreichbares CUPS findet Java keinen Drucker */
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), AutomaticPrinterTest.class.getName());
		builder.environment().put("CUPS_SERVER", "127.0.0.1:1");
		Process process = builder.inheritIO().start();
		boolean opened = process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0;
		process.destroyForcibly();
		assertTrue(opened);
	}
	
	/**
	 * Opens the settings window on a machine without printers, for the test above.
	 */
	public static void main(String[] args) {
		new SettingFrame(null, new Settings()).dispose();
		System.exit(0);
	}
	
	private static Object field(SettingFrame frame, String name) throws Exception {
		Field field = SettingFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(frame);
	}
	
	private static void setText(SettingFrame frame, String name, String text) throws Exception {
		((JTextField) field(frame, name)).setText(text);
	}
	
	/**
	 * Files that CUPS-PDF wrote for the jobs of this run whose name starts with the prefix.
	 */
	private static int printedFiles(String prefix) {
		File[] files = printed.listFiles((dir, name) -> name.contains(prefix + stamp));
		return files == null ? 0 : files.length;
	}
	
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for(int i = 0; i < 120 && !condition.getAsBoolean(); i++)
			Thread.sleep(500);
		assertTrue(condition.getAsBoolean());
	}
}
