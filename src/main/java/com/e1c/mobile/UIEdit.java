package com.e1c.mobile;

/**
 * The engine's edit box; the one being edited is kept in activeEdit.
 */
public class UIEdit {
	public static UIEdit activeEdit;
}
