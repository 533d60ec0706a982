package de.lanreto.system.java.updater;

import java.util.Comparator;

/**
 * A {@code Comparator} for dotted numeric versions that orders the newest version first.
 * A missing part counts as 0, so "1.0" equals "1.0.0".
 * {@link #compare(String, String)} returns -1 if the first version is newer, 1 if it is older and 0 if both are equal.
 */
public class VersionComparator implements Comparator<String> {

	@Override
	public int compare(String first, String second) {
		
		String[] firstParts = first.split("\\.");
		String[] secondParts = second.split("\\.");
		
		for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
			int firstNumber = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
			int secondNumber = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
			
			if (firstNumber != secondNumber) {
				return firstNumber > secondNumber ? -1 : 1;
			}
		}
		
		return 0;
	}

}
