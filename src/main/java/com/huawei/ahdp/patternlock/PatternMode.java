package com.huawei.ahdp.patternlock;

/**
 * Selects which activity step runs when a pattern is detected.
 */
public enum PatternMode {
	CreatePattern,
    ModifyPattern, // user needs to enter current pattern before new one can be created
    ClearPattern,
    ComparePattern; // LockPatternDialogActivity: unlock by comparing with the saved pattern
	
	/**
	 * Returns a copy, so callers may modify the result freely.
	 */
	public static PatternMode[] cloneValues() {
		return values().clone();
	}
	
}
