/*
 * Shows a settings window with absolute positions for the printer, selection string and mail login
 * fields, filled from the settings passed in. "Druckerliste aktualisieren" reloads the installed
 * printers into the combo box. "Testen und Speichern" runs a SwingWorker that builds new Settings
 * from the fields and tests them with a mail connection. The dialog only hands the settings to
 * Main and writes them with ConfigReaderAndWriter when that connection works. While the worker
 * runs, a modal dialog with a progress bar blocks the application and closes when the worker is
 * done.
 */
package de.lanreto.system.glr.automaticpdfprinter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class SettingFrame extends JFrame {

	private static final long serialVersionUID = -6641485765046217004L;
	
	/**
	 * Holds printer names as plain strings, so the selected item is a name, not a PrintService.
	 */
	private JComboBox<Object> jCPrinter;
	private JTextField jTMailServerName;
	private JTextField jTMailUserName;
	private JPasswordField jTMailPassword;
	private JTextField jTMailServerFolder;
	private JTextField jTSelector;
	
	/**
	 * The window shows itself at the end of the constructor, so callers only need to create it.
	 */
	public SettingFrame(Main owner, Settings settings) {
		
		/*
		 * Die Variable wird benötigt, wenn die JOptionPane gestartet werden muss!
		 */
		SettingFrame frame = this;
		
		setSize(270, 525);
		// With no layout manager every component is placed by the setBounds calls, in pixels
		// within the 270 by 525 window.
		setLayout(null);
		
		Container cp = getContentPane();
		
		JLabel jlPrinterCologne = new JLabel("Drucker Köln:");
		jlPrinterCologne.setBounds(10, 10, 100, 20);
		cp.add(jlPrinterCologne);
		
		List<String> printer = new ArrayList<String>();
		// Passing null for both flavor and attributes returns every print service the system
		// knows.
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
		
		for(int i = 0; i < printServices.length; i++)
			printer.add(printServices[i].getName());
		
		/*
		 * Vorauswahl für Combobox
		 */
		int preSelection = 0;
		// If several printers share the saved name the last one wins; with no match the first
		// printer, index 0, is preselected.
		for(int i = 0; i < printServices.length; i++) 
			if(printServices[i].getName().equals(settings.getPrintServiceName()))
				preSelection = i;
		
		jCPrinter = new JComboBox<Object>(printer.toArray());
		jCPrinter.setBounds(10, 35, 250, 25);
		// With no printers installed the box stays empty and nothing is selected.
		if(printServices.length > 0)
			jCPrinter.setSelectedIndex(preSelection);
		cp.add(jCPrinter);
		
		JLabel jLSelector = new JLabel("Selektierung (#):");
		jLSelector.setBounds(10, 70, 150, 20);
		cp.add(jLSelector);
		
		jTSelector = new JTextField();
		jTSelector.setBounds(10, 100, 250, 25);
		jTSelector.setText(settings.getSelectionString());
		cp.add(jTSelector);
		
		JButton jBPrinterRefresh = new JButton("Druckerliste aktualisieren");
		jBPrinterRefresh.setBounds(10, 135, 250, 25);
		jBPrinterRefresh.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// After a refresh the first printer added becomes selected, since the emptied
				// model selects the first item added, so the saved choice is not kept.
				jCPrinter.removeAllItems();
				for(PrintService s : PrintServiceLookup.lookupPrintServices(null, null))
					jCPrinter.addItem(s.getName());
			}
		});
		cp.add(jBPrinterRefresh);
		
		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		separator.setBounds(0, 170, 300, 5);
		cp.add(separator);
		
		JLabel jLMail = new JLabel("Mailserverkonfiguration:");
		jLMail.setBounds(10, 175, 250, 20);
		cp.add(jLMail);
		

		JLabel jLMailServerName = new JLabel("Serveradresse:");
		jLMailServerName.setBounds(10, 195, 140, 20);
		cp.add(jLMailServerName);
		
		jTMailServerName = new JTextField();
		jTMailServerName.setBounds(10, 220, 250, 25);
		jTMailServerName.setText(settings.getServerAddress());
		cp.add(jTMailServerName);
		
		
		JLabel jLMailUserName = new JLabel("Benutzername:");
		jLMailUserName.setBounds(10, 255, 140, 20);
		cp.add(jLMailUserName);
		
		jTMailUserName = new JTextField();
		jTMailUserName.setBounds(10, 280, 250, 25);
		jTMailUserName.setText(settings.getUserName());
		cp.add(jTMailUserName);
		
		JLabel jLMailPassword = new JLabel("Passwort:");
		jLMailPassword.setBounds(10, 315, 100, 20);
		cp.add(jLMailPassword);
		
		jTMailPassword = new JPasswordField();
		jTMailPassword.setBounds(10, 340, 250, 25);
		jTMailPassword.setText(settings.getPassword());
		cp.add(jTMailPassword);
		
		JLabel jLMailServerFolder = new JLabel("Ordnername:");
		jLMailServerFolder.setBounds(10, 375, 140, 20);
		cp.add(jLMailServerFolder);
		
		jTMailServerFolder = new JTextField();
		jTMailServerFolder.setBounds(10, 400, 250, 25);
		jTMailServerFolder.setText(settings.getFolderName());
		cp.add(jTMailServerFolder);
		
		
		JButton jBSave = new JButton();
		jBSave.setText("<html>Testen und Speichern</html>");
		jBSave.setBounds(10, 435, 130, 45);
		jBSave.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				SwingWorker < Void, Void > mySwingWorker = new SwingWorker < Void, Void > () {
	                
	                @Override
	                protected Void doInBackground() throws Exception {
	                	 
	                	// A new object is filled here so the settings in Main stay unchanged
	                	// unless the test connection works.
	                	Settings tmpSettings = new Settings();
						
						tmpSettings.setServerAddress(jTMailServerName.getText());
						tmpSettings.setUserName(jTMailUserName.getText());
						// The password field returns a char array, which is turned into a String
						// for Settings.
						tmpSettings.setPassword(String.valueOf(jTMailPassword.getPassword()));
						tmpSettings.setFolderName(jTMailServerFolder.getText());
						// With nothing selected this stores an empty name, which the printer check
						// treats as not configured.
						tmpSettings.setPrintServiceName(Objects.toString(jCPrinter.getSelectedItem(), ""));
						tmpSettings.setSelectionString(jTSelector.getText());
						
						MailConnection testConnection = new MailConnection(tmpSettings);
						
						// Only a successful connection decides; an empty printer name or selection
						// string is still saved and later found by Main's printer check.
						if(testConnection.connect()) {
							
							/*
							 * Verbindung reicht. Daten übertragen
							 */
							owner.setSettings(tmpSettings);
							owner.startProcessIfRequired();
							
							/*
							 * Datenschreiben in XML
							 */
							if(ConfigReaderAndWriter.saveConfigFile(tmpSettings))
								/*
								 * Fenster schließen
								 */
								SwingUtilities.invokeLater(frame::dispose);
							else
								SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(frame, "Die Einstellungen konnten nicht gespeichert werden.", "Fehler", JOptionPane.WARNING_MESSAGE));
						}
						else {
							// Handed to the Swing event thread, as the worker runs off it.
							SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(frame, "Die Verbindungsdaten zum Mailserver scheinen nicht zu stimmen. Speichervorgang abgebrochen", "Fehler", JOptionPane.WARNING_MESSAGE));
						}
						// Runs after both branches, so the test connection is closed whether or
						// not it worked.
						testConnection.disConnect();
	                	
	                    return null;
	                }
	            };
	            
	            // The window holding the button becomes the owner of the wait dialog, which is
	            // then centered on it.
	            Window win = SwingUtilities.getWindowAncestor((AbstractButton)e.getSource());
	            
	            // APPLICATION_MODAL blocks input to all windows of the program while the test
	            // runs.
	            final JDialog dialog = new JDialog(win, "Dialog", Dialog.ModalityType.APPLICATION_MODAL);           
	            mySwingWorker.addPropertyChangeListener(new PropertyChangeListener() {
	                
	                @Override
	                public void propertyChange(PropertyChangeEvent evt) {
	                    
	                    // SwingWorker fires a "state" change when doInBackground ends, also when
	                    // it throws, so the dialog closes in every case.
	                    if ("state".equals(evt.getPropertyName()) && SwingWorker.StateValue.DONE == evt.getNewValue()) {
	                        dialog.dispose();
	                    }
	                }
	            });
	            
	            // The worker must start before setVisible(true), because showing a modal dialog
	            // blocks this handler until the dialog is disposed.
	            mySwingWorker.execute();
	             
	          
	            JProgressBar progressBar = new JProgressBar();
	            // The test has no known length, so the bar only shows that work is going on.
	            progressBar.setIndeterminate(true);
	            
	            JPanel panel = new JPanel(new BorderLayout());
	            panel.add(progressBar,BorderLayout.CENTER);
	            panel.add(new JLabel("Bitte warten......."),BorderLayout.PAGE_START);
	            
	            dialog.add(panel);
	            dialog.pack();
	            dialog.setLocationRelativeTo(win);
	            dialog.setVisible(true);
			}
		});
		cp.add(jBSave);
		
		JButton jBCancel = new JButton("Abbrechen");
		jBCancel.setBounds(150, 435, 110, 45);
		jBCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closes without reading the fields, so Main and the settings file stay as they
				// were.
				dispose();
			}
		});
		cp.add(jBCancel);
		
		// Closing the window with its title bar button does the same as "Abbrechen".
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setVisible(true);
	}
}
