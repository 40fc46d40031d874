/*
 * Activity that hosts an AlertDialog list and walks the file system with it. browseTo fills three
 * lists in step, files, item names and adapter rows, so a row position indexes files directly in
 * handleItemClick. onCreate builds the dialog, wires its list, cancel button and key listener,
 * then lists the external storage folder before showing it.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;

import com.chinatelecom.ctworkspace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File picker shown as a list dialog over the folders of the device, starting at the external
 * storage. A folder opens on tap and Back goes up one level; a file finishes the activity with
 * RESULT_OK and its absolute path in the extra "RESULT_FILE".
 */
public class FileDialog extends Activity
{
    /**
     * Absolute path of the listed folder, also shown as the dialog title.
     */
    String currentPath = "/";

    /**
     * Parent of currentPath, or / when it has none.
     */
    String parentPath = "/";

    /**
     * Same order and length as items and the adapter rows.
     */
    private List<File> files = new ArrayList<File>();

    private List<FileDialogItem> items = new ArrayList<FileDialogItem>();

    private ArrayAdapter<String> adapter = null;

    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        // Not cancelable, so Back and outside taps do not close the dialog; keys still reach
        // FileDialogKeyListener.
        dialog = new AlertDialog.Builder(this).setTitle(currentPath).setAdapter(adapter, null)
            .setNegativeButton(R.string.cancel, new FileDialogFinishListener(this))
            .setOnKeyListener(new FileDialogKeyListener(this)).setCancelable(false).create();
        // The builder was given no item listener, so the list gets its own here and taps go to
        // FileDialogItemClickListener.
        dialog.getListView().setOnItemClickListener(new FileDialogItemClickListener(this));
        // browseTo needs both the adapter and the dialog, so it runs only after both exist.
        browseTo(Environment.getExternalStorageDirectory().getAbsolutePath());
        dialog.show();
    }

    @Override
    protected void onDestroy()
    {
        // Dismissed before super so the dialog window does not outlive the destroyed activity.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Lists the folder, sorted by path; an unreadable folder shows empty.
     */
    final void browseTo(String path)
    {
        File folder = new File(path);
        currentPath = folder.getAbsolutePath();
        // e.g. / has no parent, so parentPath stays /.
        parentPath = folder.getParent() == null ? "/" : folder.getParent();
        // Null for an unreadable folder or a path that is not a folder.
        File[] list = folder.listFiles();
        if (list == null)
        {
            list = new File[0];
        }
        Arrays.sort(list, new FileNameComparator(this));
        // All three lists are cleared together to keep their indexes aligned.
        files.clear();
        items.clear();
        adapter.clear();
        for (File file : list)
        {
            files.add(file);
            // Folders get a trailing slash, so a folder Download shows as Download/.
            items.add(new FileDialogItem(this, file.isDirectory() ? file.getName() + "/" : file.getName()));
            adapter.add(items.get(items.size() - 1).name);
        }
        dialog.setTitle(currentPath);
    }

    final void handleItemClick(View view, int position)
    {
        // position is the row index, valid while the three lists keep their order.
        File file = files.get(position);
        if (file.isDirectory())
        {
            browseTo(file.getAbsolutePath());
        }
        else
        {
            // A file ends the activity; a folder only reloads the list in place.
            setResult(RESULT_OK, new Intent().putExtra("RESULT_FILE", file.getAbsolutePath()));
            finish();
        }
    }
}
