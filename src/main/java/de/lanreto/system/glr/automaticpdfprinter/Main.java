/*
 * Runs a system-tray program that checks a mailbox every 30 seconds and prints attachments of the
 * mails it finds. The constructor sets up a log file in the app data folder, builds the tray menu,
 * loads settings and checks them, creates the tmp folder and starts the timer. Each print run goes
 * through tryToPrint, which asks DataHandler for permission first, so a timer tick and a click on
 * "Jetzt drucken" never print at the same time. SettingFrame gets this instance and, after a
 * successful connection test, replaces the shared settings and sets the configured flag.
 */
package de.lanreto.system.glr.automaticpdfprinter;

import de.lanreto.system.java.updater.Updater;

import dorkbox.systemTray.MenuItem;
import dorkbox.systemTray.SystemTray;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.swing.JOptionPane;

public class Main {
	
	
	private static final String version = "1.0.5";
	
	/**
	 * If APPDATA is not set, getenv returns null and the path starts with the text null. The value
	 * ends with a separator, so callers append file names directly.
	 */
	public static final String APPDATAFOLDER_STRING = System.getenv("APPDATA") + File.separator + "GLR" + File.separator + "Automatic-Printer" + File.separator;

	private Settings settings;
	/**
	 * Only the "Jetzt drucken" menu action reads this flag; the timer calls tryToPrint whether or
	 * not it is set.
	 */
	private boolean configured = false;

	private Timer timer;
	private SystemTray systemTray;
	
	private FileHandler handler;
	private Logger log;
	
	public Main() {
		
		// The image path is resolved against the working directory, not the location of the
		// program.
		Image image = Toolkit.getDefaultToolkit().getImage(new File("img/printer_blue.png").getAbsolutePath());
		
		/*
		 * Logging initiialisieren
		 */
		File logFile = new File(APPDATAFOLDER_STRING + "log.txt");
		logFile.getParentFile().mkdirs();
		
		try {
			// A limit of 0 means no size limit and a count of 1 means a single file; with append
			// false the log is overwritten on each start.
			handler = new FileHandler(logFile.getAbsolutePath(), 0, 1, false);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		log = Logger.getLogger(Main.class.getName());
		// If creating the handler failed, the log goes to the console only.
		if(handler != null)
			log.addHandler(handler);
		
		// SystemTray.get returns null when no tray can be loaded, and startup then stops with the
		// exception below.
		systemTray = SystemTray.get();
		
		if(systemTray == null) {
            throw new RuntimeException("Unable to load SystemTray!");
        }
		
		systemTray.setImage(image);
		systemTray.setStatus("Programm wird gestartet");	
		
		systemTray.getMenu().add(new MenuItem("Beenden", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                systemTray.shutdown();
                System.exit(0);
            }
        })).setShortcut('b');
        
        
        /*
         * Einstellungen Lesen und System starten
         */
        try {
			// When the file is missing or cannot be read, a new Settings is returned with every
			// field null, so the checks below fail and show a dialog.
			settings = ConfigReaderAndWriter.readConfigFile();

			/*
			 * Prüfung, ob alle Einstellungen für Mailserver und Drucker eingetragen wurden
			 */
			configured = checkConfiguration();
			
			
			/*
			 * tmp Folder vorbereiten
			 */
			File tmpFolder = new File(Main.APPDATAFOLDER_STRING + File.separator + "tmp");
			tmpFolder.mkdirs();
			
			/*
			 * System starten
			 */
			startJob();
		} catch (Exception e1) {

		}
        
		
		// Added after the start, so these entries come below "Beenden" and the status text changes
		// once startup is done.
		setMenuToTray();
		
	}

	
	private void tryToPrint() {
		
		// If another run holds the permission, this returns at once without waiting or queueing a
		// retry.
		if(DataHandler.getInstance().requestWorkingPermission()) {
		
			MailConnection mailConn = new MailConnection(settings);
			if(mailConn.connect()) {
				System.out.println("Recieving mails");
				
				List<Message> mailsToPrint = mailConn.getRelevantMails();
				Collections.sort(mailsToPrint, new MessageSorter());

				System.out.println("Found " + mailsToPrint.size() + " mails");
				
				
				try {
					for(int i = 0; i < mailsToPrint.size(); i++) {
						System.out.println("Doing process on mail " + i);
						/*
						 * Drucken!
						 */
						MailAttachmentPrinter.printAttachment(mailsToPrint.get(i), settings, log);
						
						// A mail is marked read only after its attachment printed without an
						// exception; an exception ends the loop, so the remaining mails in this
						// list are not marked.
						mailConn.setMailAsRead(mailsToPrint.get(i));
						
						System.out.println("Set mail " + i + " as read");
					}
					
				} catch(Exception e) {
					log.info("Fehler beim Drucken" + e.getMessage());
				}
				
				
				mailConn.disConnect();
				// The flag is cleared in both branches so the next tick or menu click can start a
				// run.
				DataHandler.getInstance().setAsNotWorking();
			} else {
				log.info("Verbindung mit Mailserver fehlgeschlagen");
				DataHandler.getInstance().setAsNotWorking();
			}

		}
	}
	
	
	private void startJob() {
		/*
		 * Prüft alle 30 Sekunden, ob neue Mails angekommen sind
		 */
		timer = new Timer();
		// The first run starts with no delay, then every 30000 ms. Timer runs its tasks on one
		// thread, so ticks never overlap; menu clicks run on another thread, which is why
		// tryToPrint uses DataHandler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// Catching here keeps the Timer alive, since an uncaught exception in a task
					// ends the Timer's thread and no further runs happen.
					tryToPrint();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 30000);
	}
	
	private void setMenuToTray() {
		
		Main main = this;
		
		systemTray.getMenu().add(new MenuItem("Jetzt drucken", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(configured)
            		tryToPrint();
            	else
        			JOptionPane.showMessageDialog(null, "Ihr System ist nicht konfiguriert. Bitte konfigurieren Sie Ihr System.", "Drucken nicht m\ufffdglich", JOptionPane.ERROR_MESSAGE);
            		
            }
        })).setShortcut('j');
		
		systemTray.getMenu().add(new MenuItem("Einstellungen", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// The frame shows the current values and calls setSettings and
            	// startProcessIfRequired on this instance after a successful test.
            	new SettingFrame(main, settings);
            }
        })).setShortcut('e');
		
		systemTray.setStatus("GLR-Automatic-Printer");
		
	}

	/**
	 * 
	 * @return Boolean, ob System alles richtig konfiguriert ist
	 */
	private boolean checkConfiguration() {
		// The mail settings are checked first, so at most one dialog is shown and a missing mail
		// setup is reported even if the printer is missing too.
		if(checkMailConfiguration()) {
			if(checkPrinterConfiguration()) 
				return true;
			else
				JOptionPane.showMessageDialog(null, "Bitte richten Sie in den Einstellungen den Drucker ein", "Drucker nicht eingerichtet", JOptionPane.ERROR_MESSAGE);
		}
		else
			JOptionPane.showMessageDialog(null, "Bitte richten Sie in den Einstellungen das Mailpostfach ein", "Mailpostfach nicht eingerichtet", JOptionPane.ERROR_MESSAGE);

		return false;
	}
	
	private boolean checkPrinterConfiguration() {
		// Both the printer name and the selection string must be non-null and non-empty.
		if(settings.getPrintServiceName() != null && settings.getSelectionString() != null && !settings.getSelectionString().equals("") && !settings.getPrintServiceName().equals(""))
			return true;
		else
			return false;
	}
	
	private boolean checkMailConfiguration() {
		
		// Each of the four fields is checked for null before equals, so a missing value returns
		// false instead of throwing.
		if(settings.getServerAddress() == null)
			return false;
		if(settings.getServerAddress().equals(""))
			return false;
		
		if(settings.getUserName() == null)
			return false;
		if(settings.getUserName().equals(""))
			return false;
		
		if(settings.getPassword() == null)
			return false;
		if(settings.getPassword().equals(""))
			return false;
		
		if(settings.getFolderName() == null)
			return false;
		if(settings.getFolderName().equals(""))
			return false;
		
		return true;
	}

	/**
	 * Setzt die Setting, falls neue Einstellungen gewünscht sind. Funktion sollte nur vom Servicefenster aus verwendet werden
	 * @param newSettings Neue Einstellungen
	 */
	public void setSettings(Settings newSettings) {
		// The next tryToPrint, from the timer or the menu, uses these settings.
		settings = newSettings;
	}
	
	/**
	 * Markiert das System als konfiguriert, falls es das noch nicht ist
	 */
	public void startProcessIfRequired() {
		// Only the flag changes; the timer started in the constructor keeps running as before.
		if(!configured)
			configured = true;
	}
	
	public static void main(String[] args) {
		
		/*
		 * Versionscheck
		 */
		Updater uc = new Updater("https://software.example/", "GLR-Automatic-Printer", version);
		try {
			// A failed update check is printed and the program starts anyway.
			uc.updateIfWanted();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Main();
		
	}
}
