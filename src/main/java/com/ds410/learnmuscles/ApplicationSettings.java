/*
 * Reads and writes the app's settings, notes and favorites under fixed keys in one shared
 * SharedPreferences object, which is held in a static field. setSharedPreferences must be called
 * before any getter or setter, because until then the field is null and every call throws
 * NullPointerException. Each setter writes with apply(), so a following getter sees the new value
 * at once while the disk write happens later. Flags without a saved value read false for licence
 * and purchase, and true for the voice and instructions options.
 */
package com.ds410.learnmuscles;

import android.content.SharedPreferences;

/**
 * The app's saved settings, kept in the SharedPreferences that MainActivity hands in.
 */
public class ApplicationSettings {
	/**
	 * Static, so every screen shares the one instance; tests set it directly before they change
	 * any value.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * Replaces the store for all later calls; values already written to an earlier store are not
	 * carried over.
	 */
	public static void setSharedPreferences(SharedPreferences sharedPreferences) {
		mSharedPreferences = sharedPreferences;
	}

	public static boolean getIsLicensed() {
		return mSharedPreferences.getBoolean("IsLicensed", false);
	}

	public static void setIsLicensed(boolean value) {
		mSharedPreferences.edit().putBoolean("IsLicensed", value).apply();
	}

	public static boolean getIsModels3DPurchased() {
		return mSharedPreferences.getBoolean("IsModels3DPurchased", false);
	}

	public static void setIsModels3DPurchased(boolean value) {
		mSharedPreferences.edit().putBoolean("IsModels3DPurchased", value).apply();
	}

	public static boolean getAutoVoice() {
		return mSharedPreferences.getBoolean("AutoVoice", true);
	}

	public static void setAutoVoice(boolean value) {
		mSharedPreferences.edit().putBoolean("AutoVoice", value).apply();
	}

	public static boolean getVoice() {
		return mSharedPreferences.getBoolean("Voice", true);
	}

	public static void setVoice(boolean value) {
		mSharedPreferences.edit().putBoolean("Voice", value).apply();
	}

	public static boolean getInstructions() {
		return mSharedPreferences.getBoolean("Instructions", true);
	}

	public static void setInstructions(boolean value) {
		mSharedPreferences.edit().putBoolean("Instructions", value).apply();
	}

	/**
	 * Notes are kept per muscle id; "" when none was saved.
	 */
	public static String getNote(String muscleId) {
		// The key combines a prefix with the id; for example, muscle "Masseter" is read from
		// "Note_Masseter".
		return mSharedPreferences.getString("Note_" + muscleId, "");
	}

	public static void setNote(String muscleId, String note) {
		mSharedPreferences.edit().putString("Note_" + muscleId, note).apply();
	}

	/**
	 * Favorite muscle ids joined by ";"; "" when none was saved.
	 */
	public static String getFavorites() {
		return mSharedPreferences.getString("Favorites", "");
	}

	public static void setFavorites(String favorites) {
		mSharedPreferences.edit().putString("Favorites", favorites).apply();
	}
}
