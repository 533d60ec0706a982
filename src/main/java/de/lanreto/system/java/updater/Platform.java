package de.lanreto.system.java.updater;

/**
 * An {@code enum} for all the different operating systems
 */
public enum Platform {
    
	/**Operating system <i>Windows</i>*/
	Windows,
	/**Operating system <i>Linux</i>*/
	Linux,
	/**Operating system <i>Mac</i>*/
	Mac

}
