package de.lanreto.system.glr.automaticpdfprinter;

import java.util.Comparator;
import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Orders mails oldest first by their sent date; a mail without a readable date sorts first.
 */
public class MessageSorter implements Comparator<Message> {

	private static final Comparator<Date> dateOrder = Comparator.nullsFirst(Comparator.<Date>naturalOrder());
	
	@Override
	public int compare(Message first, Message second) {
		return dateOrder.compare(getSentDate(first), getSentDate(second));
	}
	
	private static Date getSentDate(Message message) {
		try {
			return message.getSentDate();
		} catch (MessagingException e) {
			return null;
		}
	}
}
