package com.obbemex.ui.utils;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Checks the optional website address of a record. An address without a scheme is taken as
 * http.
 */
public class MyUrlValidator {

	private static String withScheme(String url) {
		return url.contains("://") ? url : "http://" + url;
	}

	/**
	 * True for an empty address (it is optional) or a valid one.
	 */
	public static boolean isMyUrlValide(String url) {
		if (url == null || url.trim().length() == 0)
			return true;
		return new UrlValidator().isValid(withScheme(url.trim()));
	}

	/**
	 * "required" for an empty address, "invalid" for a bad one, otherwise the address to open.
	 */
	public static String goWebsiteIntent(String url) {
		if (url == null || url.trim().length() == 0)
			return "required";
		String full = withScheme(url.trim());
		return new UrlValidator().isValid(full) ? full : "invalid";
	}
}
