package de.lanreto.system.glr.automaticpdfprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The rules the printing job rests on: connection failures, the order of the mails and which
 * attachments are printed.
 */
public class MailRulesTest {

	private static GreenMail greenMail;
	private static GreenMailUser user;
	
	@BeforeClass
	public static void startServer() {
		System.setProperty("mail.imap.port", String.valueOf(ServerSetupTest.IMAP.getPort()));
		greenMail = new GreenMail(ServerSetupTest.IMAP);
		greenMail.start();
		user = greenMail.setUser("pruefer@localhost", "pruefer", "geheim");
	}
	
	@AfterClass
	public static void stopServer() {
		greenMail.stop();
	}
	
	private static Settings settings(String password, String printer) {
		Settings settings = new Settings();
		settings.setServerAddress("127.0.0.1");
		settings.setUserName("pruefer");
		settings.setPassword(password);
		settings.setFolderName("INBOX");
		settings.setPrintServiceName(printer);
		settings.setSelectionString("#pruef");
		return settings;
	}
	
	@Test
	public void connectFailsOnWrongPasswordOrEmptySettings() {
		assertFalse(new MailConnection(settings("falsch", "PDF")).connect());
		assertFalse(new MailConnection(new Settings()).connect());
	}
	
	@Test
	public void sorterPutsMailsWithoutDateFirstThenOldest() throws Exception {
		Message newer = new MimeMessage((Session) null);
		newer.setSentDate(new Date(2000));
		Message older = new MimeMessage((Session) null);
		older.setSentDate(new Date(1000));
		Message undated = new MimeMessage((Session) null);
		
		List<Message> mails = new ArrayList<Message>(Arrays.asList(newer, undated, older));
		Collections.sort(mails, new MessageSorter());
		
		assertEquals(Arrays.asList(undated, older, newer), mails);
	}
	
	@Test
	public void nonPdfAttachmentPrintsNothing() throws Exception {
		List<String> printed = new ArrayList<String>();
		Logger log = new Logger(null, null) {
			@Override
			public void info(String message) {
				printed.add(message);
			}
		};
		
		Message mail = TestMails.withAttachment("Notiz #pruef", new Date(), "notiz.txt", "text/plain");
		MailAttachmentPrinter.printAttachment(mail, settings("geheim", "PDF"), log);
		
		assertTrue(printed.isEmpty());
	}
	
	@Test
	public void failedPrintLeavesMailUnread() throws Exception {
		user.deliver(TestMails.withAttachment("Defekt #pruef", new Date(), "defekt.pdf", "application/octet-stream"));
		
		MailConnection connection = new MailConnection(settings("geheim", "PDF"));
		assertTrue(connection.connect());
		List<Message> mails = connection.getRelevantMails();
		assertEquals(1, mails.size());
		try {
			MailAttachmentPrinter.printAttachment(mails.get(0), settings("geheim", "PDF"), Logger.getAnonymousLogger());
			fail("Ein defektes PDF muss eine Exception werfen");
		} catch (Exception e) {
			/* erwartet */
		} finally {
			connection.disConnect();
		}
		
		assertFalse(TestMails.seenFlags("pruefer").get("Defekt #pruef"));
	}
	
	@Test(expected = Exception.class)
	public void unknownPrinterThrows() throws Exception {
		Message mail = TestMails.withAttachment("Rechnung #pruef", new Date(), "rechnung.pdf", "application/pdf");
		MailAttachmentPrinter.printAttachment(mail, settings("geheim", "KeinDrucker"), Logger.getAnonymousLogger());
	}
}
