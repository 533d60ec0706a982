package de.lanreto.system.glr.automaticpdfprinter;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.FlagTerm;

import com.sun.mail.imap.IMAPMessage;

/**
 * IMAP connection to the folder named in the Settings; the Session is built from the system
 * properties, so mail.imap.* set on the command line reaches it.
 */
public class MailConnection {

	private Settings settings;
	private Store store;
	private Folder folder;
	
	public MailConnection(Settings settings) {
		this.settings = settings;
	}
	
	/**
	 * @return Boolean, ob Postfach und Ordner geöffnet werden konnten; wirft nie
	 */
	public boolean connect() {
		
		/*
		 * Ohne vollständige Zugangsdaten würde javax.mail auf localhost ausweichen
		 */
		for(String value : new String[] {settings.getServerAddress(), settings.getUserName(), settings.getPassword(), settings.getFolderName()})
			if(value == null || value.equals(""))
				return false;
		
		try {
			store = Session.getInstance(System.getProperties()).getStore("imap");
			store.connect(settings.getServerAddress(), settings.getUserName(), settings.getPassword());
			
			folder = store.getFolder(settings.getFolderName());
			folder.open(Folder.READ_WRITE);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			disConnect();
			return false;
		}
	}
	
	/**
	 * @return Ungelesene Mails, deren Betreff die Selektierung enthält; leere Liste bei Fehlern
	 */
	public List<Message> getRelevantMails() {
		
		List<Message> mails = new ArrayList<Message>();
		try {
			for(Message message : folder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false))) {
				/*
				 * Lesen des Anhangs darf die Mail nicht als gelesen markieren
				 */
				((IMAPMessage) message).setPeek(true);
				
				String subject = message.getSubject();
				if(subject != null && subject.contains(settings.getSelectionString()))
					mails.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mails.clear();
		}
		return mails;
	}
	
	public void setMailAsRead(Message message) throws MessagingException {
		message.setFlag(Flags.Flag.SEEN, true);
	}
	
	public void disConnect() {
		try {
			if(folder != null && folder.isOpen())
				folder.close(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(store != null)
				store.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
