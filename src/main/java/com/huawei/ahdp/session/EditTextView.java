/*
 * An EditText that turns hardware key presses and releases into KeyboardMapper events, while an
 * EditTextWatcher turns text edits into remote input by diffing against previousText. The fields
 * ignoreNextChange, ctrlDown, keyboardEnabled, listener and keyboardMapper are package-private so
 * the watcher can read and update them directly. The key handlers return true for keys they take,
 * including MENU, which is consumed without reaching the mapper.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;

public class EditTextView extends android.widget.EditText
{
  private static String TAG = "EditTextView";
  KeyboardMapper keyboardMapper = null;
  CharInputCallback listener = null;
  String previousText = "";
  boolean ignoreNextChange = false;
  boolean ctrlDown = false;
  boolean keyboardEnabled = false;
  
  public EditTextView(Context context, AttributeSet attributeSet)
  {
	super(context, attributeSet);
	this.keyboardMapper = new KeyboardMapper();
	this.keyboardMapper.init();
	addTextChangedListener(new EditTextWatcher(this));
  }
  
  public final void clearText()
  {
	// Set before setText so the watcher's onTextChanged, which runs inside setText, skips this
	// change and clears the flag again.
	this.ignoreNextChange = true;
	setText("");
	this.previousText = "";
  }

  public final void setListener(CharInputCallback Listener)
  {
	this.listener = Listener;
  }
  
  public final void setKeyboardEnabled(boolean enabled) 
  {
	this.keyboardEnabled = enabled;
  }
  
  public final void setCtrlDown()
  {
	// While this is set and keyboardEnabled is true, the watcher sends deletions through
	// sendBackspace rather than a mapped DEL key.
	this.ctrlDown = true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
	boolean flag = false;
	if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.listener != null))
	{
	  // Back from a mouse source returns unhandled and does not end composition.
	  if (event.getSource() == InputDevice.SOURCE_MOUSE)
	  {
		Log.i(TAG, "SOURCE_MOUSE return");
		return flag;
	  }
	  this.listener.onComposeEnd();
	}
	// Numpad digits and numpad dot are forwarded only with NumLock on. Otherwise
	// they return false.
	if ((event.isNumLockOn()) || (((keyCode < KeyEvent.KEYCODE_NUMPAD_0) || (keyCode > KeyEvent.KEYCODE_NUMPAD_9)) && (keyCode != KeyEvent.KEYCODE_NUMPAD_DOT)))
	{
	  if ((event.isNumLockOn()) && (KeyEvent.KEYCODE_NUMPAD_DOT == keyCode))
      {
        keyCode = KeyEvent.KEYCODE_PERIOD;
      }
	  if (KeyEvent.KEYCODE_MENU == keyCode) {
		flag = true;
	  }
	  else {
	    this.keyboardMapper.processKeyEvent(keyCode, KeyboardMapper.KEY_PRESSED);
	    flag = true;
	  }
	}
	return flag;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
	boolean flag = false;
	// Same gate as onKeyDown: KEYCODE_NUMPAD_5 with NumLock off skips the block and returns false,
	// leaving it to default handling. With NumLock on it is mapped as is, and NUMPAD_DOT is mapped
	// as PERIOD.
	if ((event.isNumLockOn()) || (((keyCode < KeyEvent.KEYCODE_NUMPAD_0) || (keyCode > KeyEvent.KEYCODE_NUMPAD_9)) && (keyCode != KeyEvent.KEYCODE_NUMPAD_DOT)))
	{
	  if ((event.isNumLockOn()) && (KeyEvent.KEYCODE_NUMPAD_DOT == keyCode))
	  {
		keyCode = KeyEvent.KEYCODE_PERIOD;
	  }
      if (KeyEvent.KEYCODE_MENU == keyCode)
      {
		flag = true;
      }
	  else {
		// A true result from the mapper on release is followed by a caret-info request with
		// argument 0.
		if (this.keyboardMapper.processKeyEvent(keyCode, KeyboardMapper.KEY_RELEASED))
		{
		  SessionState.getInstance().requestCareInfo(0);
		}
		flag = true;
	  }
	}
	return flag;
  }
}
