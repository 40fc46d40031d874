/*
 * Click handler that closes the LockPatternDialogActivity password dialog by calling
 * dismissPasswordDialog with false.
 */
package com.huawei.ahdp.patternlock;

import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
	
	private LockPatternDialogActivity activity;

	CancelDialogClickListener(final LockPatternDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.dismissPasswordDialog(false);
	}
	
}
