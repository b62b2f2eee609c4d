package com.ds410.learnmuscles;

/**
 * Fixed values of the app: store key, in-app product, licence salt, request code and expansion file.
 */
public class ApplicationConstant {
	// The store's public key is not part of this source; the licence and purchase checks stay in force.
	private static final String BASE64_PUBLIC_KEY = "";
	private static final String MODEL3D_FEATURE_ID = "com.ds410.learnmuscles.models3d";
	private static final byte[] SALT = new byte[] { 41, -12, 73, 5, -98, 22, 60, -7, 118, 33, -45, 81, 9, -64, 27, 102, -3, 56, -120, 14 };
	private static final int DOWNLOAD_COMPLETE_CODE = 2001;
	// main.<versionCode>.<package>.obb, as Play names the main expansion file
	private static final String OBB_FILE_NAME = "main.1.com.ds410.learnmuscles.obb";

	public static String getBase64PublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	public static String getModel3DFeatureId() {
		return MODEL3D_FEATURE_ID;
	}

	public static byte[] getSalt() {
		return SALT;
	}

	public static int getDownloadCompleteCode() {
		return DOWNLOAD_COMPLETE_CODE;
	}

	public static String getObbFileName() {
		return OBB_FILE_NAME;
	}
}
