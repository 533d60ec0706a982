package de.lanreto.system.glr.automaticpdfprinter;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Prints every PDF attachment of a mail with PDFBox on the print service named in the Settings,
 * going through a file in the tmp folder that Main prepares.
 */
public class MailAttachmentPrinter {

	public static void printAttachment(Message message, Settings settings, Logger log) throws Exception {
		
		PrintService printService = null;
		for(PrintService s : PrintServiceLookup.lookupPrintServices(null, null))
			if(s.getName().equals(settings.getPrintServiceName()))
				printService = s;
		
		if(printService == null)
			throw new Exception("Drucker " + settings.getPrintServiceName() + " ist nicht installiert");
		
		printPart(message, printService, log);
	}
	
	private static void printPart(Part part, PrintService printService, Logger log) throws Exception {
		
		if(part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for(int i = 0; i < multipart.getCount(); i++)
				printPart(multipart.getBodyPart(i), printService, log);
			return;
		}
		
		String fileName = part.getFileName();
		if(!part.isMimeType("application/pdf") && (fileName == null || !fileName.toLowerCase().endsWith(".pdf")))
			return;
		
		/*
		 * Anhang im tmp Ordner zwischenspeichern
		 */
		File tmpFile = File.createTempFile("anhang", ".pdf", new File(Main.APPDATAFOLDER_STRING + "tmp"));
		try {
			try(InputStream in = part.getInputStream()) {
				Files.copy(in, tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			
			try(PDDocument document = Loader.loadPDF(tmpFile)) {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService(printService);
				job.setJobName(fileName != null ? fileName : tmpFile.getName());
				job.setPageable(new PDFPageable(document));
				job.print();
			}
			log.info("Anhang " + fileName + " auf " + printService.getName() + " gedruckt");
		} finally {
			tmpFile.delete();
		}
	}
}
