/*
 * Checked exception signalling that no records were found to export.
 */
package com.obbemex.backup;

public class NoDataException extends Exception{

	private static final long serialVersionUID = 1L;

	public NoDataException(){}
}
