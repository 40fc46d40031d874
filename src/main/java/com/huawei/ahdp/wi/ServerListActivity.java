/*
 * Lists saved server records from a local database and lets the user add, copy, edit, delete or
 * pick one. Records are read and written through a lazily created ServerListAdapter that is opened
 * and closed around each query or write. They are shown through a UserListAdapter that
 * updataAdapter replaces on every refresh. Add, copy and edit launch EditServerListActivity with a
 * request code taken from the matching menu item id, and onActivityResult writes the returned
 * extras back before refreshing the list and layout. Row actions arrive from the context menu or
 * as messages to MyHandler, and updateUI sizes the controls from the window's short and long
 * sides.
 */
package com.huawei.ahdp.wi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.UserListAdapter;
import com.huawei.ahdp.utils.WccCrypter;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ServerListActivity extends BaseActivity
{
    /**
     * List of server rows; each item is a Cursor positioned on its row, which the dialog, delete
     * and select methods read by column index.
     */
    ListView m_ListView = null;
    /**
     * Database wrapper shared by all reads and writes; created on first use and then kept, but
     * opened and closed around each operation.
     */
    private ServerListAdapter m_DataBaseAdapter = null;
    
    /**
     * Current row adapter; replaced by every updataAdapter call, sized by updateUI and cleared on
     * pause and destroy.
     */
    UserListAdapter adapter = null;
    
    //用户列表控件左右边距占屏幕短边的比例
    private float listViewPadding = 0.04167F;
    //添加用户按钮高度占屏幕长边的比例
    private float btn_adduserHeight = 0.0737F;
    //添加用户按钮距窗口下边距占屏幕长边的比例
    private float btn_adduserButtom = 0.047917F;
    //添加用户按钮左右边距占屏幕长边的比例
    private float btn_adduserLeft = 0.125F;
    //加号目前做成了一个图片，宽度占屏幕短边的比例
    private float btn_addserButtonWidth = 0.0458F;
    // 加号右边距占屏幕短边的比例
    private float btn_addserButtonMarginRight = 0.0167F;
    
    /**
     * Reads the editor's output extras and inserts a new record, returning true only when
     * insertData reports ERROR_CODE_OK. Server name and URL must be non-empty or nothing is
     * written; user and password fall back to empty strings.
     */
    private boolean AddServerResult(Intent intent)
    { 
    	boolean ret = false;
    	
        Bundle b = intent.getExtras();
        
        if (b == null)
        	return false;
        
        String sname = b.getString("OUTPUT_ID_SERVER_NAME");
        if (sname == null || sname.length() <= 0)
        	return false;
        String spath = b.getString("OUTPUT_ID_SERVER_URL");
        if (spath == null || spath.length() <= 0)
        	return false;
        String suser = b.getString("OUTPUT_ID_USER_NAME");
        if (suser == null)
        	suser = "";
        String spwd = b.getString("OUTPUT_ID_USER_PASSWORD");
        if (spwd == null)
        	spwd = "";
        
        // Bundle.getInt gives 0 for a missing key, so the password is kept only when the flag is
        // exactly 1; any other value stores an empty password.
        int rememberPassword = b.getInt("OUTPUT_ID_USER_REMEBER_PASSWORD");
        if (rememberPassword != 1) 
        	spwd = "";
        
        int rememberPattern = b.getInt("OUTPUT_ID_USER_REMEBER_PATTERN");
        String spattern = b.getString("OUTPUT_ID_USER_PATTERN");
        String sdomain = b.getString("OUTPUT_ID_USER_DOMAIN");
        int ignoreCert = b.getInt("OUTPUT_ID_USER_IGNORECERT");

        try
        {
            if (m_DataBaseAdapter == null)
            {
                m_DataBaseAdapter = new ServerListAdapter(ServerListActivity.this);
            }
            m_DataBaseAdapter.open();
            
            if (ServerListAdapter.ERROR_CODE_OK == m_DataBaseAdapter.insertData(sname, spath, suser, spwd, rememberPassword, rememberPattern, spattern, sdomain, ignoreCert))
            {
                ret = true;
                Log.v("Debug", "AddServer OK " + sname + " " + spath);
            }
            else
            {
                ret = false;
                Log.v("Debug", "AddServer ERROR " + sname + " " + spath);
            }
            m_DataBaseAdapter.close();
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        
    	return ret;
    }

    /**
     * Deletes the record shown at list position pos, using the cursor's column 0 as the record id,
     * and returns deleteData's result. A position with no cursor gives false, and callers refresh
     * the adapter and layout only on true.
     */
    final boolean DelServer(int pos)
    {
    	boolean ret = false;
        Cursor cursor = (Cursor)m_ListView.getItemAtPosition(pos);
        
        if (cursor == null)
        	return false;
        
        int id = cursor.getInt(0);
        
        try
        {
            if (m_DataBaseAdapter == null)
            {
                m_DataBaseAdapter = new ServerListAdapter(ServerListActivity.this);
            }
            m_DataBaseAdapter.open();
            ret = m_DataBaseAdapter.deleteData(id);
            m_DataBaseAdapter.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Applies the same validation as AddServerResult, plus a record id from ID_RECORD_ID, then
     * overwrites that record through updateData; returns true only on ERROR_CODE_OK.
     */
    private boolean EditServerResult(Intent intent)
    { 
    	boolean ret = false;
    	
        Bundle b = intent.getExtras();
        
        if (b == null)
        	return false;
        
        int id = b.getInt("ID_RECORD_ID");
        // The add and copy dialogs send -1 as the record id, so a negative id is rejected here
        // rather than passed to updateData.
        if (id < 0)
        	return false;
        
        String sname = b.getString("OUTPUT_ID_SERVER_NAME");
        if (sname == null || sname.length() <= 0)
        	return false;
        String spath = b.getString("OUTPUT_ID_SERVER_URL");
        if (spath == null || spath.length() <= 0)
        	return false;
        String suser = b.getString("OUTPUT_ID_USER_NAME");
        if (suser == null)
        	suser = "";
        String spwd = b.getString("OUTPUT_ID_USER_PASSWORD");
        if (spwd == null)
        	spwd = "";

        int rememberPassword = b.getInt("OUTPUT_ID_USER_REMEBER_PASSWORD");
        // As when adding, a password survives only when the remember flag is 1.
        if (rememberPassword != 1) 
        	spwd = "";
        
        int rememberPattern = b.getInt("OUTPUT_ID_USER_REMEBER_PATTERN");
        String spattern = b.getString("OUTPUT_ID_USER_PATTERN");
        String sdomain = b.getString("OUTPUT_ID_USER_DOMAIN");
        int ignoreCert = b.getInt("OUTPUT_ID_USER_IGNORECERT");

        try
        {
            if (m_DataBaseAdapter == null)
            {
                m_DataBaseAdapter = new ServerListAdapter(ServerListActivity.this);
            }
            m_DataBaseAdapter.open();
            
            if (ServerListAdapter.ERROR_CODE_OK == m_DataBaseAdapter.updateData(id, sname, spath,suser, spwd, rememberPassword, rememberPattern, spattern, sdomain, ignoreCert))
            {
                ret = true;
            }
            else
            {
                ret = false;
                Log.v("Debug", "EditServer ERROR  " + sname + " " + spath);
            }
            m_DataBaseAdapter.close();
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        
    	return ret;
    }
    
    /**
     * Turns a stored encrypted server URL back into plain text; in this class it is used only for
     * the context menu title.
     */
    private String decrypt(String base64EncryptedString) {
		return WccCrypter.decrypt(base64EncryptedString);
	}
    
    //打开添加服务器对话框
    final void openAddServerDialog()
    {
        Intent intent = new Intent(this, EditServerListActivity.class);
        // Edit flag 1 together with record id -1 tells the editor this is a new record, and every
        // input field starts empty.
        intent.putExtra("INPUT_ID_EDIT_FLAG", (long)1);
        intent.putExtra("INPUT_ID_SERVER_NAME", "");
        intent.putExtra("INPUT_ID_SERVER_URL", "");
        intent.putExtra("ID_RECORD_ID", -1);
        intent.putExtra("INPUT_ID_USER_REMEBER_PASSWORD", 0);
        intent.putExtra("INPUT_ID_USER_REMEBER_PATTERN", 0);
        intent.putExtra("INPUT_ID_USER_PATTERN", "");
        intent.putExtra("INPUT_ID_USER_DOMAIN", "");
        HDPSettings settings = HDPSettings.getInstance();
        // The global ignore-certificate setting from UserConfigs.ini is normalized to 0 or 1
        // before it is passed, so a stored 5 arrives as 1.
        int isIgnore = settings.getIntValue(this, "UserConfigs.ini","Ignore_certificate");
        if(0 != isIgnore)
        {
        	isIgnore = 1;
        }
        intent.putExtra("INPUT_ID_USER_IGNORECERT", isIgnore);
        // The menu item id doubles as the request code, which onActivityResult uses to send the
        // result to the insert path.
        startActivityForResult(intent, R.id.ServerList_action_add_server);
    }
    
    //打开复制服务器对话框
    final void openCopyServerDialog(int pos)
    {
        Cursor cursor = (Cursor)m_ListView.getItemAtPosition(pos);
        
        if (cursor == null)
        	return;
        Intent intent = new Intent(this, EditServerListActivity.class);
        intent.putExtra("INPUT_ID_EDIT_FLAG", (long)1);
        // Only the name and URL (columns 1 and 2) are copied; user, password, pattern and domain
        // start blank and the record id is -1, so saving inserts a new row and leaves the source
        // row unchanged.
        intent.putExtra("INPUT_ID_SERVER_NAME", cursor.getString(1));
        intent.putExtra("INPUT_ID_SERVER_URL", cursor.getString(2));
        intent.putExtra("INPUT_ID_USER_REMEBER_PASSWORD", 0);
        intent.putExtra("ID_RECORD_ID", -1);
        intent.putExtra("INPUT_ID_USER_REMEBER_PATTERN", 0);
        intent.putExtra("INPUT_ID_USER_PATTERN", "");
        intent.putExtra("INPUT_ID_USER_DOMAIN", "");
        HDPSettings settings = HDPSettings.getInstance();
        int isIgnore = settings.getIntValue(this, "UserConfigs.ini","Ignore_certificate");
        if(0 != isIgnore)
        {
        	isIgnore = 1;
        }
        intent.putExtra("INPUT_ID_USER_IGNORECERT", isIgnore);
        // Copy results share the add branch in onActivityResult.
        startActivityForResult(intent, R.id.ServerList_action_copy_server);
    }
    
    //打开编辑服务器对话框
    final void openEditServerDialog(int pos)
    {
        Cursor cursor = (Cursor)m_ListView.getItemAtPosition(pos);
        if (cursor == null)
        	return;
        Intent intent = new Intent(this, EditServerListActivity.class);
        
        // Passes the record id plus columns 1 to 5 and 7 to 10 of the selected row; column 6 is
        // not read. Edit flag 0 marks an existing record, whose result onActivityResult hands to
        // EditServerResult.
        intent.putExtra("ID_RECORD_ID", cursor.getInt(0));
        intent.putExtra("INPUT_ID_EDIT_FLAG", (long)0);
        intent.putExtra("INPUT_ID_SERVER_NAME", cursor.getString(1));
        intent.putExtra("INPUT_ID_SERVER_URL", cursor.getString(2));
        intent.putExtra("INPUT_ID_USER_NAME", cursor.getString(3));
        intent.putExtra("INPUT_ID_USER_PWD", cursor.getString(4));
        intent.putExtra("INPUT_ID_USER_REMEBER_PASSWORD", cursor.getInt(5));
        intent.putExtra("INPUT_ID_USER_REMEBER_PATTERN", cursor.getInt(7));
        intent.putExtra("INPUT_ID_USER_PATTERN", cursor.getString(8));
        intent.putExtra("INPUT_ID_USER_DOMAIN", cursor.getString(9));
        intent.putExtra("INPUT_ID_USER_IGNORECERT", cursor.getInt(10));
        startActivityForResult(intent, R.id.ServerList_action_edit_server);
    }
    // Returns the picked server to MainActivity, which reads its record id as CURID.
    final void selectServer(int pos)
    {
        Cursor cursor = (Cursor)m_ListView.getItemAtPosition(pos);
        if (cursor == null)
        	return;
        Intent intent = new Intent();
        intent.putExtra("CURID", cursor.getInt(0));
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Runs row actions on the activity from messages it receives; msg.what picks the action and
     * msg.arg1 carries the row position. Holding the activity through a WeakReference means a
     * message that arrives after the activity is gone is dropped instead of keeping the activity
     * alive.
     */
    public static class MyHandler extends Handler  
    {  
    	private final WeakReference<ServerListActivity> mActivity;   

    	public MyHandler(ServerListActivity activity)
    	{  
    		mActivity = new WeakReference<ServerListActivity>(activity); 
    	}  

    	@Override  
    	public void handleMessage(Message msg)
    	{  
    		ServerListActivity theActivity = mActivity.get();
    		if(null == theActivity)
    		{
    			return;
    		}
    		
    		switch(msg.what)  
    		{
    			// 1 edits, 2 copies, 3 deletes and refreshes only on success, 4 selects and
    			// finishes; any other code is ignored.
    			case 1:
    				theActivity.openEditServerDialog(msg.arg1);
            		break;
    			case 2:
    				theActivity.openCopyServerDialog(msg.arg1);
    				break;
    			case 3:
    				if (theActivity.DelServer(msg.arg1))
    				{
    					theActivity.updataAdapter();
    					theActivity.updateUI();
    				}
    				break;
    			case 4:
    				theActivity.selectServer(msg.arg1);
    				break;
    			default:
    			break;
    		}
    	}  
    }
    /**
     * Recomputes layout sizes from the current window. The shorter side (squareValue) drives
     * widths and the list padding, and the longer side (verticalValue) drives the add button's
     * height and margins, so the proportions hold in both orientations. For a 1080 by 1920 window
     * the list padding is 45 px, the add button is 141 px high with a 92 px bottom margin and 240
     * px side margins, and the plus image is 49 px wide with an 18 px right margin.
     */
    final void updateUI()
	{
		//get Screen attribute 
		Rect frame = new Rect();  
		RelativeLayout.LayoutParams relPa = null;
		if(null != frame)
		{
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			visible_width = getWindow().getDecorView().getWidth();
			visible_height = getWindow().getDecorView().getHeight();
			// The decor view reports 0 before its first layout, for example when called from
			// onCreate, so the visible display frame is used instead.
			if((0 == visible_width)||(0 == visible_height))
			{
				visible_width = frame.width();
				visible_height = frame.height();
			}
			float squareValue = visible_width > visible_height ? visible_height : visible_width;
			float verticalValue = visible_width > visible_height ? visible_width : visible_height;
			
			if(null != adapter)
			{
				// Gives the row adapter the same base sizes so that rows scale with the window.
				adapter.setBaseSize(squareValue,verticalValue);
			}
			
			if(null != m_ListView)
			{
				m_ListView.setPadding((int)(listViewPadding*squareValue), 0, (int)(listViewPadding*squareValue), 0);
			}
			
			View lineView = this.findViewById(R.id.serverlistBelowLine); 
			if(null != lineView)
			{
				// A 4 px divider kept under the list, with the same side insets as the list.
				relPa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,4);
				relPa.rightMargin = (int)(listViewPadding*squareValue);
				relPa.leftMargin = (int)(listViewPadding*squareValue);
				relPa.addRule(RelativeLayout.BELOW, R.id.serverlistView);
	     		lineView.setLayoutParams(relPa); 
			}
			
			RelativeLayout addUserButton = (RelativeLayout) this.findViewById(R.id.add_user_button);
			if(null != addUserButton)
			{
				relPa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(btn_adduserHeight*verticalValue));
				relPa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relPa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relPa.bottomMargin = (int)(btn_adduserButtom*verticalValue);
				relPa.rightMargin = (int)(btn_adduserLeft*verticalValue);
				relPa.leftMargin = (int)(btn_adduserLeft*verticalValue);
				addUserButton.setLayoutParams(relPa); 
				addUserButton.setOnClickListener(new View.OnClickListener() 
			    {
			      @Override
			      public void onClick(View v) 
			      {
			      }
			    });
				// Returning true for every event consumes the whole touch stream, so the add
				// dialog opens from ACTION_UP here and the click listener above never triggers it.
				addUserButton.setOnTouchListener(new View.OnTouchListener()
				{
					@SuppressLint("NewApi")
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction()) { 
							case MotionEvent.ACTION_DOWN:
								break;
							case MotionEvent.ACTION_UP:
								{
									openAddServerDialog();
							    }
								break;
							default:
						  		break;
						}
						return true;
					}});
				
			}
			ImageView addButtonView = (ImageView)this.findViewById(R.id.add_button);
			if(null != addButtonView)
			{
				relPa = new RelativeLayout.LayoutParams((int)(btn_addserButtonWidth * squareValue),(int)(btn_adduserHeight*verticalValue));
				relPa.rightMargin = (int)(btn_addserButtonMarginRight*squareValue);
				addButtonView.setLayoutParams(relPa);
			}
			TextView addUserText = (TextView)this.findViewById(R.id.add_user_text);
			if(null != addUserText)
			{
				ViewGroup.LayoutParams layParam = addUserText.getLayoutParams();
				// The text's height matches the button height computed above.
				layParam.height = (int)(btn_adduserHeight*verticalValue);
				
				String language = Locale.getDefault().getLanguage();
            	// French and Portuguese get 0.07 of the short side (75.6 px at 1080), German gets
            	// 0.06 (64.8 px). Other languages keep the layout's size.
            	if("fr".equals(language) || "pt".equals(language)) 
            	{
            		addUserText.setTextSize(TypedValue.COMPLEX_UNIT_PX, squareValue*0.07f);
    				
            	} else if("de".equals(language)) {
            		addUserText.setTextSize(TypedValue.COMPLEX_UNIT_PX, squareValue*0.06f);
            	}
            	addUserText.setLayoutParams(layParam);
			}
		}
	}
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are the menu item ids set by the open dialog methods: add and copy both
        // insert, and edit updates. Cancelled results do nothing, and a failed write shows
        // update_datebase_fail without refreshing.
        switch (requestCode)
        {
        case R.id.ServerList_action_add_server:
        case R.id.ServerList_action_copy_server:
            if (resultCode == RESULT_OK)
            {
                try
                {
                    if(AddServerResult(data))
                    {
                        updataAdapter();
                        updateUI();
                    }
                    else
                    {
                    	Toast.makeText(ServerListActivity.this,
                    		R.string.update_datebase_fail, Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.ServerList_action_edit_server:
            if (resultCode == RESULT_OK)
            {
                try
                {
                    if(EditServerResult(data))
                    {
                        updataAdapter();
                        updateUI();
                    }
                    else
                    {
                    	Toast.makeText(ServerListActivity.this,
                        		R.string.update_datebase_fail, Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // menuInfo.position is the list row the menu was opened on; deleting refreshes only when a
        // row was actually removed, and unhandled items go to the superclass.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId())
        {
            case R.id.ServerList_action_edit_server:
            {
                openEditServerDialog(menuInfo.position);
            }
            break;
            case R.id.ServerList_action_copy_server:
            {
                openCopyServerDialog(menuInfo.position);
            }
            break;
            case R.id.ServerList_action_del_server:
            {
                try
                {
                    if(DelServer(menuInfo.position))
                    {
                        updataAdapter();
                        updateUI();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        
        m_ListView = (ListView) findViewById(R.id.serverlistView);
        if(null == m_ListView)
        {
            finish();
        }

        m_ListView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (adapter != null)
                {
                    // Clears any earlier selection first, so only the tapped row stays marked.
                    adapter.clearSelection();
                    adapter.setSelect(position);
                    
                    adapter.setSelectServer();
                    
                    parent.setSelection(position);
                }
            }
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(m_ListView);
        // updataAdapter returns false when there are no saved servers, so a first run goes
        // straight to the add dialog.
        if (!updataAdapter())
        {
            openAddServerDialog();
        }
        updateUI();
        // Gives UserListAdapter the handler whose messages MyHandler turns into edit, copy, delete
        // and select actions.
        UserListAdapter.setHandler(new MyHandler(this));
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // menuInfo is null when the menu is not for a list row, and then no items are added.
        if (null != menuInfo)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            
            Cursor cursor = (Cursor)m_ListView.getItemAtPosition(info.position);
	        if (cursor == null)
	        	return;
	        
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu_server_list_item, menu);
	        
	        String sname = cursor.getString(1);
	        String spath = cursor.getString(2);
	        
			// URLs may be stored encrypted and are decrypted only for this title; a server named
			// Office gets the header "Office-" followed by its plain URL.
			if (WccCrypter.isEncrypted(spath) == true) {
				spath = decrypt(spath);
			}
			
	        sname += "-";
	        sname += spath;
	        
            menu.setHeaderTitle(sname);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	return CreateHDPOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy()
    {
        if (adapter != null)
        {
            // Drops the adapter's cursor before the activity goes away.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        if (adapter != null)
        {
            // Clears the row highlight so it is not still shown when the activity resumes.
            adapter.clearSelection();
        }
        super.onPause();
    }

    /**
     * Reloads every record into a new UserListAdapter and attaches it to the list, returning true
     * only when at least one row exists. servername and username both map to user_list_text1, and
     * serverurl maps to user_list_text2.
     */
    public boolean updataAdapter()
    {
        boolean result = false;
        try
        {
            if (m_DataBaseAdapter == null)
            {
                m_DataBaseAdapter = new ServerListAdapter(ServerListActivity.this);
            }
            m_DataBaseAdapter.open();
            Cursor cursor = m_DataBaseAdapter.fetchAllData();
            if (cursor == null)
            {
                m_DataBaseAdapter.close();
                return false;
            }
            // An empty result is closed and replaced by null, so the adapter is built with no
            // cursor and the method returns false, which onCreate takes as the cue to open the add
            // dialog.
            if (cursor.getCount() <= 0)
            {
                cursor.close();
                cursor = null;
            }
            Intent intent = this.getIntent();
            if (intent == null)
            {
                return false;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                bundle.getInt("_id");
            }
            // The previous adapter's cursor is released before the new adapter takes over.
            if (adapter != null)
            {
                adapter.changeCursor(null);
            }
            adapter = new UserListAdapter(ServerListActivity.this, R.layout.userlist_list, cursor, new String[]
            { "servername", "username", "serverurl" }, new int[]
            { R.id.user_list_text1, R.id.user_list_text1, R.id.user_list_text2 });
            m_ListView.setAdapter(adapter);
            result = (cursor != null);
            m_DataBaseAdapter.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
