/*
 * Forwards pattern-view events to a LockPatternActivity, reading and updating its shared fields
 * patternView, infoText, patternMode and confirmingPattern. On start or reset the view returns to
 * the Correct display mode. A finished pattern goes to the static handler for the current mode,
 * and the prompt text is chosen by mode.
 */
package com.huawei.ahdp.patternlock;

import com.chinatelecom.ctworkspace.R;

import java.util.List;

class ActivityPatternListener implements PatternListener {
	
	private LockPatternActivity activity;
	
	ActivityPatternListener(final LockPatternActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPatternStart() {
		activity.patternView.setDisplayMode(DisplayMode.Correct);
		
		if (activity.patternMode == PatternMode.CreatePattern) {
			activity.infoText.setText(R.string.alp_msg_release_finger_when_done);
		}
	}
	
	@Override
	public final void onPatternDetected(List<PatternCell> pattern) {
		// ComparePattern, and any other mode, falls to default and is ignored here.
		switch (activity.patternMode) {
			case CreatePattern:
				LockPatternActivity.onCreatePatternDetected(activity, pattern);
				break;
			case ModifyPattern:
				LockPatternActivity.onModifyPatternDetected(activity, pattern);
				break;
			case ClearPattern:
				LockPatternActivity.onClearPatternDetected(activity, pattern);
				break;
			default:
				break;
		}
	}
	
	@Override
	public final void onPatternReset() {
		activity.patternView.setDisplayMode(DisplayMode.Correct);
		
		switch (activity.patternMode) {
			case CreatePattern:
				// Before the first pattern is kept the prompt asks for it again; while confirming
				// it asks to redraw the kept pattern.
				if (!activity.confirmingPattern) {
					LockPatternActivity.clearFirstPattern(activity, null);
					activity.infoText.setText(R.string.alp_msg_draw_an_unlock_pattern);
				} else {
					activity.infoText.setText(R.string.alp_msg_redraw_pattern_to_confirm);
				}
				break;
			case ModifyPattern:
				activity.infoText.setText(R.string.alp_msg_draw_old_pattern);
				break;
			// On reset, ClearPattern shows the same old-pattern prompt as ModifyPattern, then
			// falls through to default.
			case ClearPattern:
				activity.infoText.setText(R.string.alp_msg_draw_old_pattern);
			default:
				break;
		}
	}
	
}
