/*
 * Routes pattern-view events for LockPatternDialogActivity. Start and reset put the view back in
 * Correct display mode. A finished pattern is handed to comparePattern only while patternMode is
 * ComparePattern, and any other mode ignores it.
 */
package com.huawei.ahdp.patternlock;

import java.util.List;

final class DialogPatternListener implements PatternListener {
	
	private LockPatternDialogActivity activity;
	
	DialogPatternListener(final LockPatternDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPatternStart() {
		activity.patternView.setDisplayMode(DisplayMode.Correct);
	}
	
	@Override
	public final void onPatternDetected(List<PatternCell> pattern) {
		switch (activity.patternMode) {
			case ComparePattern:
				activity.comparePattern(pattern);
				break;
			default:
				break;
		}
	}
	
	@Override
	public final void onPatternReset() {
		activity.patternView.setDisplayMode(DisplayMode.Correct);
	}
	
}
