/*
 * A toolbar view that builds a row of extra key buttons from HDPSettings, adds settings, pin and
 * speech controls, and forwards their events to an ExtendKeyBarCallback. rebuildKeys fills the key
 * row from settings.extendKeyList, and each key click comes back to onClick, which reports the key
 * id and its toggled state. Keys with ids 0 to 3 act as latching toggles, and resetKeyStates and
 * releaseToggledKeys report them released. Events reach the outside only after setListener has
 * been called; without a listener only the pin's own state and icon change.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;

public final class ExtendKeyBar extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
  /**
   * Flipped only by the pin button in onClick and read through isPinned.
   */
  private boolean pinned = false;
  private LinearLayout keyLayout;
  private ImageButton settingsButton;
  private ImageButton pinButton;
  private ImageView speechButton;
  private ExtendKeyBarCallback listener;
  /**
   * Key name that rebuildKeys compares, ignoring case, to drop the Ctrl+Alt+Del key when asked.
   */
  private String ctrlAltDelLabel = "Ctrl+Alt+Del";

  public ExtendKeyBar(Context context) {
    super(context);
    // The layout is inflated into this view itself, so the findViewById calls below search its new
    // children.
    LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.session_extendkeybar, this, true);
    this.keyLayout = (LinearLayout) this.findViewById(R.id.extendkeybar_keylayout);
    // Fixed buttons get negative ids so they never clash with extend key ids
    this.settingsButton = (ImageButton) this.findViewById(R.id.extendkeybar_settings);
    if (this.settingsButton != null) {
      this.settingsButton.setOnClickListener(this);
      this.settingsButton.setId(-1);
    }

    this.pinButton = (ImageButton) this.findViewById(R.id.extendkeybar_pin);
    if (this.pinButton != null) {
      this.pinButton.setOnClickListener(this);
      this.pinButton.setId(-2);
    }
      // The speech button gets a touch listener rather than a click listener, so press and release
      // can be reported separately in onTouch.
      this.speechButton = (ImageView) this.findViewById(R.id.Speechbutton);
      if (this.speechButton != null) {
          this.speechButton.setOnTouchListener(this);
          this.speechButton.setId(-3);
          this.speechButton.setVisibility(View.GONE);
      }

      // The bar starts hidden, and the speech button stays hidden until setSpeechVisibility shows
      // it.
      this.setVisibility(View.GONE);

  }

  /**
   * Reports ids 0 to 3, the toggle keys, as released. The buttons themselves are left as they are,
   * so releaseToggledKeys clears their highlight separately.
   */
  private void resetKeyStates() {
    if (this.listener != null) {
      this.listener.onKeyStateChanged(0, false);
      this.listener.onKeyStateChanged(1, false);
      this.listener.onKeyStateChanged(2, false);
      this.listener.onKeyStateChanged(3, false);
    }

  }

    /**
     * Takes a View visibility constant; SessionHandler passes it in msg.arg1. The inflated layout
     * must contain the speech button, because speechButton is null otherwise.
     */
    public final void setSpeechVisibility(int visibility) {

        speechButton.setVisibility(visibility);
    }


  public final void setListener(ExtendKeyBarCallback listener) {
    this.listener = listener;
  }

  /**
   * Clears the row, reports the toggle keys released, then adds one ExtendKeyButton for each id in
   * settings.extendKeyList, in list order. Each button's id is the key id, which onClick later
   * reports. When removeCtrlAltDel is true, any key whose name matches the Ctrl+Alt+Del label is
   * skipped. Nothing happens if the key row view is missing.
   */
  public final void rebuildKeys(boolean removeCtrlAltDel) {
    HDPSettings settings = HDPSettings.getInstance();
    if (this.keyLayout != null) {
      this.keyLayout.removeAllViews();
      this.resetKeyStates();

      for (Integer keyValue : settings.extendKeyList) {
        int keyId = keyValue;
        if (removeCtrlAltDel && settings.getExtendKeyName(keyId).equalsIgnoreCase(this.ctrlAltDelLabel)) {
          continue;
        }
        ExtendKeyButton extendKey = new ExtendKeyButton(this, this.getContext());
        extendKey.setId(keyId);
        extendKey.setText(settings.getExtendKeyName(keyId));
        // ExtendKeyButton keeps this listener and calls it after flipping its toggle state, so
        // onClick reads the updated isKeyToggled value.
        extendKey.setOnClickListener(this);
        // Ids 0 to 3 become toggle keys that stay highlighted between clicks. Other ids keep
        // toggleMode 0 and act as plain one-shot keys.
        switch (keyId) {
          case 0:
          case 1:
          case 2:
          case 3:
            extendKey.toggleMode = 1;
            break;
        }
        this.keyLayout.addView(extendKey);
      }
    }

  }

  public final boolean isPinned() {
    return this.pinned;
  }

  /**
   * Removes the highlight from every toggle-mode key in the row, then reports ids 0 to 3 released.
   * Each child is cast to ExtendKeyButton, so the row must hold only those.
   */
  public final void releaseToggledKeys() {
    for(int i = 0; i < this.keyLayout.getChildCount(); ++i) {
      ExtendKeyButton extendKey = (ExtendKeyButton)this.keyLayout.getChildAt(i);
      if (extendKey != null && extendKey.toggleMode == 1) {
        extendKey.setPressedState(false);
      }
    }

    this.resetKeyStates();
  }

  @Override
  public final void onClick(View v) {
    // The negative ids are the fixed buttons given in the constructor: -1 settings, -2 pin, -3
    // speech. Any other id is an extend key id set by rebuildKeys.
    switch(v.getId()) {
      case -3:
        break;
      // Flips the pinned flag, swaps the pin icon to match, and tells the listener the new state.
      case -2:
        this.pinned = !this.pinned;
        this.pinButton.setImageResource(this.pinned ? R.drawable.keyboard_toolbar_pin_selected : R.drawable.keyboard_toolbar_pin);
        if (this.listener != null) {
          this.listener.onPinToggled(this.pinned);
        }
        break;
      case -1:
        if (this.listener != null) {
          this.listener.onSettingsRequested();
        }
        break;
      default:
        if (this.listener != null) {
          // Only ExtendKeyButtons carry non-negative ids here, so the cast holds for any view
          // built by rebuildKeys.
          ExtendKeyButton extendKeyBtn = (ExtendKeyButton)v;
          this.listener.onKeyStateChanged(v.getId(), extendKeyBtn.isKeyToggled());
        }
          break;

    }
  }



    /**
     * Only the speech button, id -3, is handled; other views fall through. Returning true consumes
     * every touch event, so the speech button never gets click handling.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            default:
                break;
            case -3:
                // Down reports speech mode 1, up reports mode 2.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (this.listener != null) {
                        this.listener.onSpeechModeChanged(1);
                        this.speechButton.setImageResource(R.drawable.microphone_highlight);
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction() && this.listener != null) {
                    // The release report is delayed 500 ms by sleeping on the calling thread,
                    // which is the UI thread for touch callbacks. The icon is restored after that
                    // delay.
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.listener.onSpeechModeChanged(2);
                    this.speechButton.setImageResource(R.drawable.microphone);
                }
        }

        return true;
    }
}
