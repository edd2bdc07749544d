/*
 * Declares native setters through which Java passes notch size and other startup values to native
 * code.
 */
package org.cocos2dx.lua;

public class JavaCallCPlusPlusHelper
{
	// Set notch and screen info.
	public native static void SetNotchInfo(boolean _hasNotch, int _height);
	
	// Set TalkingData info.
	public native static void SetTalkingDataInfo(String _filePath, String _fileHash);

	// Set Bugly init flag.
	public native static void setInitBugly(boolean _isB);
}
