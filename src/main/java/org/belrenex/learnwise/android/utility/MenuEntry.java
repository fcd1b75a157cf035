/*
 * Holds an icon resource id, a label and a position, set only in the constructor and exposed
 * through getters.
 */
package org.belrenex.learnwise.android.utility;

public class MenuEntry {

	private int iconRes;
	private String label;
	private int position;

	public MenuEntry(int iconRes, int position, String label) {
		this.iconRes = iconRes;
		this.label = label;
		this.position = position;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getLabel() {
		return label;
	}

	public int getPosition() {
		return position;
	}
}
