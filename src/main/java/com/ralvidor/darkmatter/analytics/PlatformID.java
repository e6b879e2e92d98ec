package com.ralvidor.darkmatter.analytics;

/**
 * Platform ID Enumeration
 *
 */
public enum PlatformID {

	/**
	 * iOS
	 */
	IOS (0),
	
	/**
	 * Google Play Store
	 */
	GOOGLE_PLAY(1),
	
	/**
	 * Amazon
	 */
	AMAZON (2),
	
	/**
	 * Facebook
	 */
	FACEBOOK(3),
	
	/**
	* Unity Editor
	*/
	UNITY_EDITOR(99),
	
	/**
	* iOS Simulator 
	*/
	IOS_SIMULATOR(100),
	
	/**
	* Android Emulator
	*/
	ANDROID_EMULATOR (101);
	
	/**
	 * Codes are explicit, so reordering or adding constants never changes what an existing
	 * platform reports.
	 */
	private int numVal;
	
	PlatformID(int _numVal)
	{
		this.numVal = _numVal;
	}
	
	/**
	 * Gets the int value of the platform id
	 * @return Numerical value of platform ID
	 */
	public int getNumVal()
	{
		return this.numVal;
	}
}
