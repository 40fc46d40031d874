/*
 * Binds cursor columns to TextViews. The serverurl column is shown decrypted, while servername
 * starts a summary that username extends with a dash, so server A and user u1 give "A-u1". The
 * summary lives in a field, so the order of binding matters.
 */
package com.huawei.ahdp.utils;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

final class ServerUserViewBinder implements SimpleCursorAdapter.ViewBinder
{
	ServerUserViewBinder(UserListAdapter adapter) {
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		TextView valueText = (TextView)view;
		if (cursor.getColumnIndex("serverurl") == columnIndex) {
			valueText.setText(
					WccCrypter.decrypt(cursor.getString(columnIndex)));
		} else {
			if (cursor.getColumnIndex("servername") == columnIndex) {
				summaryText = cursor.getString(columnIndex);
			} else if (cursor.getColumnIndex("username") == columnIndex) {
				String tempText = WccCrypter.decrypt(
						cursor.getString(columnIndex));
				// A null or empty decrypted user name leaves the summary as the server name alone.
				if (tempText != null && !tempText.isEmpty()) {
					summaryText += "-" + tempText;
				}
			}
			valueText.setText(summaryText);
		}
		// Returning true marks every column as bound here, so the adapter's default binding never
		// runs.
		return true;
	}
	private String summaryText = "";
}
