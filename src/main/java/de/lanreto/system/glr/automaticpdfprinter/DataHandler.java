package de.lanreto.system.glr.automaticpdfprinter;

/**
 * Process-wide flag that keeps print runs from overlapping; only one caller at a time gets
 * permission.
 */
public class DataHandler {

	private boolean working;
	private static DataHandler instance;
	
	private DataHandler() {
		instance = this;
	}
	
	public synchronized static DataHandler getInstance() {
		if(instance == null)
			instance = new DataHandler();
		
		return instance;
	}
	
	
	public boolean isWorking() {
		return working;
	}
	
	/**
	 * Check and set are synchronized, so of two threads calling at the same moment only one gets
	 * true.
	 */
	public synchronized boolean requestWorkingPermission() {
		if(working)
			return false;
		working = true;
		return true;
	}
	
	public synchronized void setAsNotWorking() {
		working = false;
	}
	
}
