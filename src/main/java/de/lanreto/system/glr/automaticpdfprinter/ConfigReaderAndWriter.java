package de.lanreto.system.glr.automaticpdfprinter;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Reads and writes the Settings as settings.xml in the application data folder, using the Simple
 * XML Persister.
 */
public class ConfigReaderAndWriter {

	private static final String fileName = Main.APPDATAFOLDER_STRING + "settings.xml";
	
	public static Settings readConfigFile() {
		
		Serializer serializer = new Persister();
		File source = new File(fileName);
		
		/*
		 * Ordner anlegen, falls noch nicht vorhanden
		 */
		source.getParentFile().mkdirs();
		
		Settings settings;
		try {
			// Any failure, including a missing file on first start, falls back to an empty
			// Settings, so callers never get null.
			settings = serializer.read(Settings.class, source);
		} catch (Exception e) {
			e.printStackTrace();
			settings = new Settings();
		}
		
		return settings;
	}
	
	/**
	 * @return false if the file could not be written
	 */
	public static boolean saveConfigFile(Settings newSettings) {
		
		Serializer serializer = new Persister();
		File result = new File(fileName);
		try {
			// On errors the old file stays in place.
			serializer.write(newSettings, result);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
