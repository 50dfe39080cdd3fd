package com.obnedor.icrmmanager.helper;

import android.app.Application;

/**
 * This class provides for global settings
 */
public class UrlDetails  extends Application{
	/**
	 * Returned by the instance getter. Utilities holds a different namespace.
	 */
	private static String NAMESPACE = "Synergy.Site.Survey";
	public String getNameSpace(){
		return NAMESPACE;
	}
}
