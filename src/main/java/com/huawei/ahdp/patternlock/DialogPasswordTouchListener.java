package com.huawei.ahdp.patternlock;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;

/**
 * Works like PasswordConfirmTouchListener, but adds the activity's salt and, on a match, finishes
 * the dialog activity with RESULT_OK.
 */
final class DialogPasswordTouchListener implements View.OnTouchListener {
	
	private LockPatternDialogActivity activity;
	private Button button;
	private EditText passwordField;
	
	DialogPasswordTouchListener(final LockPatternDialogActivity activity, final Button button, final EditText text) {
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
					// Returning false leaves the event unconsumed and the dialog open.
					return false;
				} else {
					// construct a secret out of the user inputed password to check if it is equal to the stored password
					activity.enteredSecret = activity.encodePassword(this.passwordField.getText().toString(), activity.salt);
				}
			} catch (Exception e) {
				// If encodePassword throws, enteredSecret keeps its value from before this touch.
				e.printStackTrace();
			}
			
			// something went wrong during secret construction
			if (activity.enteredSecret == null || activity.enteredSecret.isEmpty()) {
				return false;
			}
			
			if (activity.enteredSecret.equals(activity.password)) {
				activity.dialog.dismiss();
				// Set success code for dialog
				activity.setResult(Activity.RESULT_OK);
				// This listener sets RESULT_OK only when the password matches.
				activity.finish();
			} else {
				Toast.makeText(activity.getApplicationContext(), R.string.alp_msg_password_wrong, Toast.LENGTH_LONG).show();
				activity.patternView.clearPattern();
			}
		}
		
		return true;
	}

}
