/*
 * Holds the text table that BaseCanvas.getString reads by index.
 */
package com.melterix;

public final class StringTable {

	public static String[] strings;

}
