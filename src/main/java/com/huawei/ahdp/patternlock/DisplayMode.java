package com.huawei.ahdp.patternlock;

public enum DisplayMode {
	// indicate a successful / correct state
    Correct,
    
    Animate,
    
    // indicate a "wrong" state to the user
    Wrong;
	
	/**
	 * Returns a copy, so callers may modify the result freely.
	 */
	public static DisplayMode[] cloneValues() {
		return values().clone();
	}
	
}
