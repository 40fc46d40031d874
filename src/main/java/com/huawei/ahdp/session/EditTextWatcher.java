/*
 * Turns each edit of an EditTextView into remote key input by comparing the new text with the
 * view's previousText. It finds the longest common prefix, sends one deletion per old character
 * after it, then sends the new characters from the prefix up to the cursor through the view's
 * listener. Finally it stores the new text as the baseline for the next change.
 */
package com.huawei.ahdp.session;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.huawei.ahdp.model.SessionState;

final class EditTextWatcher
  implements TextWatcher
{
  private EditTextView editText;
  
  EditTextWatcher(EditTextView view)
  {
	this.editText = view;
  }
  
  public final void afterTextChanged(Editable editable)
  {
	this.editText.setSelection(editable.length());
  }
  
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
  
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
	String text = s.toString();
    int selectionStart = this.editText.getSelectionStart();
    if (this.editText.ignoreNextChange) 
    {
      this.editText.ignoreNextChange = false;
      return;
    }
    int commonLength = 0;
    if (text.length() > this.editText.previousText.length()) {
      commonLength = this.editText.previousText.length();
    } else {
      commonLength = text.length();
    }
    // Example: previousText "abc", new text "abd", cursor at 3. The prefix is 2, one deletion goes
    // out for "c", then 'd' is sent.
    int prefix = 0;
    while ((prefix < commonLength) && (text.charAt(prefix) == this.editText.previousText.charAt(prefix)))
    {
      prefix++;
    }
    // Send a backspace for each character removed after the common prefix,
    // then the newly typed characters up to the cursor.
    int deleteIndex = prefix;
    while (deleteIndex < this.editText.previousText.length())
    {
      if ((this.editText.ctrlDown) && (this.editText.keyboardEnabled)) {
    	SessionState.getInstance().sendBackspace(1);
      } else {
    	this.editText.keyboardMapper.pressKey(KeyEvent.KEYCODE_DEL);
      }
      deleteIndex++;
    }
    int inputIndex = prefix;
    // Characters after the cursor are not sent; each sent character also triggers a caret-info
    // request.
    while (inputIndex < selectionStart) 
    {
      if (this.editText.listener != null) {
        this.editText.listener.onCharInput(text.charAt(inputIndex));
      }
      SessionState.getInstance().requestCareInfo(0);
      inputIndex++;
    }
    this.editText.previousText = text;    
  }
}
