/*
 * Lets the user choose extend keys. ExtendKeyAdapter draws the rows and sends each toggle to
 * onCheckedChanged, which adds or removes the toggled button's view id in the shared
 * HDPSettings.extendKeyList. HDPSettings is reloaded in onStart and saved in both onPause and
 * onStop, so list edits reach storage whenever the screen leaves the foreground.
 */
package com.huawei.ahdp.settings;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;

public class ExtendKeySettings extends android.app.ListActivity implements android.widget.CompoundButton.OnCheckedChangeListener
{
    public ExtendKeySettings()
    {
    }
    
    public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean isChecked)
    {
    	int keyID = compoundButton.getId();
        HDPSettings hDPSettings = HDPSettings.getInstance();
        if (isChecked)
        {
            java.util.Iterator<java.lang.Integer> iterator = hDPSettings.extendKeyList.iterator();
            // isExist stays true until an element equals keyID, and the id is added only after a
            // full scan finds no match, so duplicates are never added. Example: with the list [3,
            // 7], keyID 7 matches and adds nothing, while keyID 5 runs off the end and is
            // appended.
            boolean isExist = true;
            do
            {
                if (iterator.hasNext())
                {
                    if (iterator.next().intValue() != keyID)
                    {
                        // continue in a do-while jumps to the always-true condition, so the scan
                        // moves on to the next element.
                        continue;
                    }
                    isExist = false;
                }
                if (isExist)
                {
                    hDPSettings.extendKeyList.add(java.lang.Integer.valueOf(keyID));
                }
                break;
            } while (true);
        }
        else
        {
        	// Unchecking removes only the first matching id and stops; an id not in the list
        	// changes nothing.
        	int i = 0;
            do
            {
                if (i >= hDPSettings.extendKeyList.size())
                {
                    break;
                }
                if (hDPSettings.extendKeyList.get(i).intValue() == keyID)
                {
                	hDPSettings.extendKeyList.remove(i);
                    break;
                }
                i++;
            } while (true);
        }
        return;
    }
    
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ExtendKeyAdapter adapter = new ExtendKeyAdapter(this, this);
        adapter.checkedChangeListener = this;
        setListAdapter(adapter);
        setTitle(R.string.Settings_ExtendKeySettings_Title);
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    protected void onPause()
    {
        super.onPause();
        HDPSettings.getInstance().saveSettings(this);
    }
    
    protected void onStart()
    {
        super.onStart();
        HDPSettings.getInstance().loadSettings(this);
    }
    
    protected void onStop()
    {
        super.onStop();
        HDPSettings.getInstance().saveSettings(this);
    }
}
