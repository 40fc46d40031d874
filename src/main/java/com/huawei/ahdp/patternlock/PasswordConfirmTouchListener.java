package com.huawei.ahdp.patternlock;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;

/**
 * On release, turns the typed password into a secret with encodeText and compares it with the
 * stored password.
 */
final class PasswordConfirmTouchListener implements View.OnTouchListener {
	
	private LockPatternActivity activity;
	private Button button;
	private EditText passwordField;
	
	PasswordConfirmTouchListener(final LockPatternActivity activity, final Button button, final EditText text) {
		this.activity = activity;
		this.button = button;
		this.passwordField = text;
	}
	
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		
		// change background color of button
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.button.setBackgroundColor(Color.parseColor("#2095f5"));
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			this.button.getBackground().setAlpha(0);
			
			try {
				// nothing to compare against without a stored password
				if (activity.password == null || activity.password.isEmpty()) {
					// Returning false leaves the event unconsumed and the dialog stays open.
					return false;
				} else {
					// construct a secret out of the user inputed password to check if it is equal to the stored password
					activity.enteredSecret = LockPatternActivity.encodeText(activity, this.passwordField.getText().toString());
				}
			} catch (Exception e) {
				// If encodeText throws, enteredSecret keeps whatever value it held before this
				// touch.
				e.printStackTrace();
			}
			
			// something went wrong during secret construction
			if (activity.enteredSecret == null || activity.enteredSecret.isEmpty()) {
				return false;
			}
			
			if (activity.enteredSecret.equals(activity.password)) {
				// The remembered pattern is dropped; a new one is drawn (modify) or none is kept (clear).
				LockPatternActivity.clearRememberPattern(activity, 0);
				LockPatternActivity.clearSavedPattern(activity, null);
				activity.passwordDialog.dismiss();
				activity.patternView.clearPattern();
				
				// continue with the selected mode once the password is verified
				if (activity.patternMode == PatternMode.ModifyPattern) {
					activity.patternMode = PatternMode.CreatePattern;
					LockPatternActivity.refreshInfoText(activity, activity.patternMode);
					
					activity.enterPasswordText.setVisibility(View.INVISIBLE);
				} else {
					activity.clearPatternAndFinish();
				}
			} else {
				Toast.makeText(activity.getApplicationContext(), R.string.alp_msg_password_wrong, Toast.LENGTH_LONG).show();
				activity.patternView.clearPattern();
			}
		}
		
		return true;
	}
	
	
	
}
