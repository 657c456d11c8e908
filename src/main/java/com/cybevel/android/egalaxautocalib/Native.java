/*
 * Declares the JNI entry points into the egalaxautocalibjni library that drives the touch
 * controller, grouped as driver interface, Saturn and auto-calibration, EMR calibration, firmware
 * update (IAP) and misc commands. The static block loads the library when the class is first
 * initialized. All methods except unregisterJNICallback return an int. The calibration activities
 * treat a positive openConnection result as an open handle and a non-zero result from their setup
 * calls as failure.
 */
package com.cybevel.android.egalaxautocalib;

public class Native {
	
	@SuppressWarnings("unused")
	private static final String LogTag = "Native";
	
	//Driver interface
	static native int openConnection(int interfaceType); 
	static native int closeConnection();
	static native int queryIAPReady();
	static native int getFWVersion(byte[] buffer);
	static native int getModelName(byte[] buffer);
	static native int getTypeName(byte[] buffer);
	static native int setSCAPReprotMode(int mode);
	static native int setPCAPDrawTestMode(int type);
	static native int getPCAPXYDim(byte[] buffer);
	static native int getInterface();
	/**
	 * The calibration activities pass their own class path with slashes, and each of them declares
	 * a static JNICallback(byte[]) for received buffers.
	 */
	static native int registerJNICallback(String callFunction);
	static native void unregisterJNICallback(); 
	static native int clearHookCommand();
	static native int registerHookCommand(int eventType, int flags);
	static native int unregisterHookCommand(int eventType, int flags);
	static native int setSCAPFilter(int filterType); 
	static native int setLoopback();
	static native int setFormat(int formatType);
	static native int setPCAPDiagADLevel();
	static native int setPCAPDiagOpen(int excitations, int channels, int frequency, int precharge);
	static native int setPCAPDiagShort(int excitations, int channels, int frequency, int precharge);
	static native int setPCAPDiagMutual(int page, int recordID);
	/**
	 * Called with (0, 1) when entering calibration over RS-232 and with (1, 1) when leaving it.
	 */
	static native int setRS232ReportFormat(int useIOCTL, int preReport);
	static native int startTuningService();
	/** eGalaxSaturn driver command **/
	static native int enableSaturnCalib();
	static native int abortSaturnCalib();
	static native int saveSaturnCalib();
	/** eGalaxAutoCalib driver commands **/
	static native int enableAutoCalib(int touchPts);
	static native int getEEPROMData(int[] buffer);
	static native int setEEPROMData(int[] srcBuffer);
	/**
	 * Called with 0 on each exit path of the calibration screens and on DrawTest's back key.
	 */
	static native int saveAutoCalib(int arg);
	static native int resetAutoCalibration();
	static native int abortAutoCalib();
	/** eGalaxEMRCalib driver commands **/
	static native int enableEMRCalib(int touchPts, byte[] buffer);
	static native int abortEMRCalib(int touchPts);
	static native int saveEMRCalib(int typeNum);
	/** IAP commands **/
	static native int queryIAPSupport(byte[] buffer);
	static native int eraseIAPFlash();
	static native int queryIAPVersion(byte[] buffer);
	static native int writeIAPFlash();
	static native int resetDevFirmware();
	static native int resetEEPROM();
	static native int completeIAR();
	static native int setControllerSleep(int arg);
	static native int setControllerWakeup();
	/** Misc commands **/
	static native int checkDevice();
	static native int sleepWaitDevReady();
	static native int invalidIAPAppInfo();
	static native int setPalmMode(int arg);
	static native int resetIAPMCU();
	static native int loadFWImage(String fileName);
	static native int setReportRawPoint(int arg);
	
	static {
		// Runs once during class initialization; a caught Exception is only printed.
		try {
			System.loadLibrary("egalaxautocalibjni");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
