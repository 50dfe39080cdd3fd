/*
 * Keeps a process-wide list of Activity references in one static, synchronized Vector.
 */
package com.obnedor.icrmmanager.helper;

import android.app.Activity;

import java.util.Vector;

public class FinishAllActivity {
	public static Vector<Activity> finishActivity = new Vector<Activity>();
}
