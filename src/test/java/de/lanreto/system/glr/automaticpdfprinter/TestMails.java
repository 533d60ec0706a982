package de.lanreto.system.glr.automaticpdfprinter;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Builds the mails the tests deliver, a text part and one attachment, and reads back their SEEN flags.
 */
class TestMails {

	static MimeMessage withAttachment(String subject, Date sent, String fileName, String type) throws Exception {
		
		MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
		message.setFrom("absender@localhost");
		message.setRecipients(Message.RecipientType.TO, "drucker@localhost");
		message.setSubject(subject);
		message.setSentDate(sent);
		
		MimeBodyPart text = new MimeBodyPart();
		text.setText("Anbei die Datei");
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(type.equals("application/pdf") ? pdf() : "kein PDF".getBytes(), type)));
		attachment.setFileName(fileName);
		
		message.setContent(new MimeMultipart(text, attachment));
		message.saveChanges();
		return message;
	}
	
	private static byte[] pdf() throws Exception {
		try(PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			document.addPage(new PDPage());
			document.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * SEEN flag by subject, read over a separate read-only IMAP connection.
	 */
	static Map<String, Boolean> seenFlags(String userName) {
		Map<String, Boolean> flags = new HashMap<String, Boolean>();
		try {
			Store store = Session.getInstance(System.getProperties()).getStore("imap");
			store.connect("127.0.0.1", userName, "geheim");
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_ONLY);
			for(Message message : inbox.getMessages())
				flags.put(message.getSubject(), message.isSet(Flags.Flag.SEEN));
			store.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flags;
	}
}
