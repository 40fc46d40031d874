/*
 * Answers screen questions about the device: two methods look up android.util.HwPCUtils by
 * reflection at run time and call its static methods, and one reads the screen size class from the
 * resource configuration. Going through reflection lets the class load on devices without
 * HwPCUtils, and any lookup or call failure is logged and gives false.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PcModeUtil {

	private static String TAG = "PcModeUtil";

	/**
	 * True only when both enabledInPad and isPcCastMode return true; both methods are always
	 * called before the test.
	 */
	public static boolean isInPadPcMode() {
		boolean isPadPCMode = false;
		try {
			Class<?> huaweiUtilsClass = Class
					.forName("android.util.HwPCUtils");
			if (null != huaweiUtilsClass) {
				Method enabledMethod = huaweiUtilsClass
						.getMethod("enabledInPad");
				// The Class object is passed as the receiver; Method.invoke ignores the receiver
				// for a static method.
				Object enabledObj = enabledMethod.invoke(huaweiUtilsClass);
				Method isPCModeMethod = huaweiUtilsClass
						.getMethod("isPcCastMode");
				Object isPCModeObj = isPCModeMethod.invoke(huaweiUtilsClass);
				if ((Boolean) enabledObj && (Boolean) isPCModeObj) {
					isPadPCMode = true;
				}
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "fail to isInPadPcMode ClassNotFoundException :" + e);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "fail to isInPadPcMode NoSuchMethodException :" + e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "fail to isInPadPcMode IllegalAccessException :" + e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "fail to isInPadPcMode InvocationTargetException :"
					+ e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "fail to isInPadPcMode IllegalArgumentException :"
					+ e);
		}
		return isPadPCMode;
	}

	public static boolean isLargeScreen(Context context) {
		boolean ret = false;
		// Keeps only the size bits of screenLayout; an extra-large screen (4) passes the test
		// against large (3), while normal (2) fails it.
		int config = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		if (Configuration.SCREENLAYOUT_SIZE_LARGE <= config) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Unlike isInPadPcMode, this returns isPcCastMode alone without asking enabledInPad.
	 */
	public static boolean isPcCastEnabled() {
		Boolean isPcCastEnabled = false;
		try {
			Class<?> huaweiUtilsClass = Class
					.forName("android.util.HwPCUtils");
			if (null != huaweiUtilsClass) {
				Method isPCModeMethod = huaweiUtilsClass
						.getMethod("isPcCastMode");
				isPcCastEnabled = (Boolean) isPCModeMethod.invoke(huaweiUtilsClass);
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "fail to isInPadPcMode ClassNotFoundException.");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "fail to isInPadPcMode NoSuchMethodException.");
		} catch (IllegalAccessException e) {
			Log.e(TAG, "fail to isInPadPcMode IllegalAccessException.");
		} catch (InvocationTargetException e) {
			Log.e(TAG, "fail to isInPadPcMode InvocationTargetException.");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "fail to isInPadPcMode IllegalArgumentException.");
		}
		return isPcCastEnabled;
	}

}
