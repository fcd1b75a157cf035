/*
 * Names each kind of drawer row, dividers and header included.
 */
package org.belrenex.learnwise.android.utility;

public enum DrawerItemType {
	COURSES, BATCHES, ECELL, VENTURES, QUIZ, FINAL_ASSESSMENT,
	ACCOUNT, SETTINGS,
	CONTACT, CONNECT, LOGOUT, DIVIDER,
	DIVIDER_INVISIBLE, HEADER
}
