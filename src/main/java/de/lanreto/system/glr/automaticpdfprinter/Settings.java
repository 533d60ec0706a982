/*
 * Holds the mail login, mailbox folder, printer name and selection string as plain strings for
 * Main, the settings window and the XML file. Every field starts as null, so a new instance counts
 * as not configured.
 */
package de.lanreto.system.glr.automaticpdfprinter;

public class Settings {
	/**
	 * The setters accept any value, including null or empty text, so checks on these fields are
	 * left to the callers.
	 */
	private String serverAddress, userName, password, folderName, printServiceName, selectionString;

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}
	
	public String getPrintServiceName() {
		return printServiceName;
	}
	
	public void setPrintServiceName(String printServiceName) {
		this.printServiceName = printServiceName;
	}
	
	public String getSelectionString() {
		return selectionString;
	}
	
	public void setSelectionString(String selectionString) {
		this.selectionString = selectionString;
	}
}
