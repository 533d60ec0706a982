package de.lanreto.system.java.updater;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 
 * An {@code Updater} is the core class of this library.
 * It checks for newer versions and downloads them with a {@link FileDownloader}.
 * {@link #updateIfWanted()} asks the user through a popup window whether an available update should be installed.
 * Downloads are saved in the <i>Downloads</i> directory inside <i>user.home</i>.</p>
 * <p>
 * <i>Windows</i> and <i>Linux</i> are supported.</p>
 * <p>
 * The files have to be in the following naming scheme:</p>
 * <p>
 * NAME + "_" + VERSION + "." + CORRECT FILEENDING</p>
 * <p>
 * e.g.:</p>
 * <p>
 * file name: MyProgram_1.0.2.msi</p>
 * <p>
 * <i>Windows</i>: file ending = <i>msi</i>.</p>
 * <p>
 * <i>Linux</i>: file ending = <i>AppImage</i> and an chmod of "rwxr-xr-x"</p>
 * <p>
 * other operating systems are not supportet</p>
 */
public class Updater {

    private String programName;
	private String programVersion;
	private String linkStart;
	private Platform platform;
	
	private String newestVersion = "";
	private String fileExtension = "";
	
	/**
	 * 
	 * Construtor of the <code>Updater</code> class.
	 * The URL have to be of an html site with a list that contains all the files (the whole path (directory) to the files).
	 * Every line of the list has to contain the filename.
	 * 
	 * @param linkStart the url to the html site
	 * @param programName name of the program
	 * @param programVersion version of the program
	 */
	public Updater(String linkStart, String programName, String programVersion) {
	    
		this.programName = programName;
		this.programVersion = programVersion;
		this.linkStart = linkStart;
		
        //detecting the operating system
        String osString = System.getProperty("os.name");
        
        // os.name is matched by prefix only.
        if(osString.startsWith("Windows")) {
            this.platform = Platform.Windows;
        } else if(osString.startsWith("Linux")) {
            this.platform = Platform.Linux;
        } else if(osString.startsWith("Mac")) {
            this.platform = Platform.Mac;
        }
	}

	/**
	 * Checks if there is a newer version of the program.
	 * If there is a valid update, the version and file extension
	 * of the newest version will be saved and a boolean true
	 * is returned. Otherwise, a boolean false will be returned.
	 *  
	 * @return boolean if there is or isn't a newer version
	 * @throws Exception if the platform (operating system) is not supported
	 */
	public boolean checkForNewerVersion() throws Exception {

		// Only IOException is caught and turned into false. The platform exceptions propagate to
		// the caller.
		try
		{  
			Document doc = Jsoup.connect(this.linkStart).get();
			Elements uls = doc.select("ul");
			if(uls.isEmpty()) {
				return false;
			}
			// Only the first list on the page is searched. Any later lists are ignored.
			Elements lis = uls.get(0).select("li"); //there may only be one ul
			
			List<String> programVersions = new ArrayList<String>();
			
			// The platform stays null when os.name matches none of the prefixes. Mac is detected,
			// but it reaches the default branch and throws as well.
			if(this.platform == null) {
				throw new Exception("Operating System is not detectable");
			}
			switch (this.platform) {
			case Windows:
				this.fileExtension = "msi";
				break;
			case Linux:
				this.fileExtension = "AppImage";
				break;
			default:
				throw new Exception("Operating System is not detectable");
			}
			
			//the first list entry is skipped
			for (int i = 1; i < lis.size(); i++) {
				String fileName = lis.get(i).text().trim();
				
				//check if it is a version file (programName_DIGIT.fileEnding)
				if(!fileName.startsWith(this.programName)) {
					continue;
				}
				
				if (!fileName.endsWith(this.fileExtension)) {
					continue;
				}
			
				//the character after the separator has to be a digit, so the file is a release (not a doc file or something else)
				if(!isNumber(fileName.substring(this.programName.length()+1, this.programName.length()+2))) {
					continue;
				}
				
				// Cuts the name prefix, the separator and the extension. For "MyProgram_1.0.2.msi"
				// (length 19) with name "MyProgram" and extension "msi", this is substring(10,
				// 15), which gives "1.0.2".
				programVersions.add(fileName.substring(this.programName.length()+1, fileName.length()-(1+this.fileExtension.length())));
			}
			
			if(programVersions.isEmpty()) {
				return false;
			}
			
			programVersions.sort(new VersionComparator());
					
			VersionComparator vc = new VersionComparator();
			
			// Returns true only when compare gives exactly -1. Index 0 is taken as the newest
			// release, so the sort order must put the newest version first.
			if(vc.compare(programVersions.get(0), this.programVersion) != -1) {
				return false;
			}
			
			this.newestVersion = programVersions.get(0);
			return true;
			
			
		}catch(IOException e)  
		{  
			e.printStackTrace();
		}  
		
		return false;
	}

	/**
	 * Download an update and start <i>installation</i> on <i>Windows</i>.
	 * The <code>progressWindowTitle</code> will be set to <i>Downloading update ...</i>.
	 * 
	 * @throws Exception if you haven't checked for new versions
	 */
	public void update() throws Exception {
		update("Downloading update ...");
	}
	
	/**
	 * Download an update and start <i>installation</i> on <i>Windows</i>.
	 * 
	 * @param progressWindowTitle the title of the downloading window
	 * @throws Exception if you haven't checked for new versions
	 */
	public void update(String progressWindowTitle) throws Exception {
	    
		// Both fields stay empty until a check finds an update. fileExtension is set even when the
		// check returns false, so newestVersion is the real gate.
		if(this.newestVersion.equals("") || this.fileExtension.equals("")) {
			throw new Exception("You have to check for newer versions before you can update");
		}
		
		//download file into downloads directory
		String home = System.getProperty("user.home");
		String fileName = this.programName + "_" + this.newestVersion + "." + this.fileExtension;
		String filePath = home + "/Downloads/"+fileName;
		
		// linkStart is joined to the file name without a separator, so it must already end with
		// one.
		FileDownloader fd = new FileDownloader(this.linkStart + this.programName + "_" + this.newestVersion + "." + this.fileExtension, filePath);
		fd.downloadFileWithWindow(progressWindowTitle);
		
		//start msi for windows
		if(platform == Platform.Windows) {
		    startMSI(filePath);
		}

		
		// The JVM exits after every download, on Linux too, and even when opening the installer
		// failed.
		System.exit(0);
	}
	
	/**
	 * Checks if there is a new version {@linkplain #checkForNewerVersion()} and asks the user whether he or she wants to install it through a {@linkplain javax.swing.JOptionPane} dialog.
	 * Also the methods starts the download and installation {@linkplain #update()}.
	 * The <code>progressWindowTitle</code> will be set to <i>Downloading update ...</i>.
	 * The <code>title</code> will be set to <i>Update avaiable</i>.
	 * The <code>message</code> will be set to <i>A newer version is avaiable, do you want to install it?</i>.
	 * 
	 * @throws Exception if the platform (operating system) is not supported
	 */
	public void updateIfWanted() throws Exception {
		updateIfWanted("Update avaiable", "A newer version is avaiable, do you want to install it?", "Downloading update ...");
	}

	/**
	 * Checks if there is a new version {@linkplain #checkForNewerVersion()} and asks the user whether he or she wants to install it through a {@linkplain javax.swing.JOptionPane} dialog.
	 * Also the methods starts the download and installation {@linkplain #update()}.
	 * 
	 * @param title the title of the dialog
	 * @param message the message of the dialog
	 * @param progressWindowTitle the title of the downloading window
	 * @throws Exception if the platform (operating system) is not supported
	 */
	public void updateIfWanted(String title, String message, String progressWindowTitle) throws Exception {
	    
		if(checkForNewerVersion()) {
			int dialogResult = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
			if(dialogResult == JOptionPane.YES_OPTION){
	             update(progressWindowTitle);
			}
		} else {
			// Also printed when the page has no list, when no file matches, or when the page could
			// not be loaded.
			System.out.println("You have installed the newest version");
			
		}
		
	}
	 
	/**
	 * Opens the msi file with the system's default application.
	 * 
	 * @param filepath path to the msi file
	 */
	private void startMSI(String filepath) {
	    
		try {
            Desktop desktop = Desktop.getDesktop();
            desktop.open(new File(filepath));
        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * Just to ged an simple one liner to check for numbers.
	 * 
	 * @param character character as an {@linkplain java.lang.String}
	 * @return boolean true is it is an digit number value, otherwise false
	 */
	private boolean isNumber(String character) {
	    
		try {
			// A single character parses only if it is a digit, so a sign on its own fails.
			Integer.parseInt(character);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
