/*
 * Builds zip archives of a file or folder tree, storing each entry under a path relative to the
 * source's parent so that the source name is the archive's top level. zipFolder writes every file
 * and empty folder and lets IO errors propagate. After the archive is finished, it sends message
 * 2000 to the Handler given to setHandler, which must be called first. zipFolderExcludingOutput
 * instead logs errors, finishes and closes the stream it opened, and leaves out the output archive
 * and any file ending in .zip.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils
{
    /**
     * Shared by all callers; zipFolder posts to whichever Handler was set last.
     */
    private static Handler handler;
    
    public static void setHandler(Handler handler)
    {
        ZipUtils.handler = handler;
        
    }
    
    public static void zipFolder(String srcFolderPath, String outputFile)
        throws IOException
    {
        try (ZipOutputStream outZip =
            new ZipOutputStream(new FileOutputStream(outputFile)))
        {
            File file = new File(srcFolderPath);
            // Splitting the path into parent and name makes entry names start at the source
            // folder. Example: /sdcard/logs holding a.txt gives the base /sdcard/ and the entry
            // logs/a.txt.
            addToZip(file.getParent() + File.separator, file.getName(), outZip);
            
            outZip.finish();
        }
        // Reached only when zipping succeeded, since an IOException leaves the method before the
        // message is built; handler must not be null here.
        Message msg = new Message();
        msg.what = 2000;
        handler.sendMessage(msg);
    }
    
    private static void addToZip(String folderPath, String fileName,
        ZipOutputStream zip) throws IOException
    {
        if (zip == null)
        {
            return;
        }
        
        // folderPath stays fixed through the recursion while fileName grows one level per call, so
        // fileName is always the entry name.
        File folderFile = new File(folderPath + fileName);
        
        if (folderFile.isFile())
        {
            ZipEntry zipEntry = new ZipEntry(fileName);
            try (FileInputStream inputStream =
                new FileInputStream(folderFile))
            {
                zip.putNextEntry(zipEntry);
                byte[] buffer = new byte[4096];
                int len;
                
                while ((len = inputStream.read(buffer)) != -1)
                {
                    zip.write(buffer, 0, len);
                }
            }
            
            // Closed after the input stream, once every byte of the file has been copied into the
            // entry.
            zip.closeEntry();
        }
        else
        {
            String[] tmpFolder = folderFile.list();
            // list returns null when the path is not a readable directory, including a path that
            // does not exist, and that case is reported as an IOException.
            if (tmpFolder == null)
            {
                throw new IOException("Cannot list " + folderFile);
            }
            
            // An empty folder gets its own entry ending in the separator, such as logs/empty/, so
            // it is kept in the archive; folders with content are implied by their files' paths.
            if (tmpFolder.length <= 0)
            {
                zip.putNextEntry(new ZipEntry(fileName + File.separator));
                zip.closeEntry();
            }
            
            for (int i = 0; i < tmpFolder.length; i++)
            {
                addToZip(folderPath, fileName + File.separator + tmpFolder[i],
                    zip);
            }
        }
    }
    
    private static void addToZipExcluding(String folderPath, String fileName,
        ZipOutputStream zip, String excludePath)
    {
        if (zip == null)
        {
            return;
        }
        
        File folderFile = new File(folderPath + fileName);
        
        // A file is copied only when its absolute path differs from excludePath and its name does
        // not end in .zip, which keeps the archive being written out of itself.
        if (folderFile.isFile()
            && (!excludePath.equals(folderFile.getAbsolutePath()))
            && (!folderFile.getName().endsWith(".zip")))
        {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = null;
            try
            {
                inputStream = new FileInputStream(folderFile);
                zip.putNextEntry(zipEntry);
                byte[] buffer = new byte[4096];
                int len;
                
                while ((len = inputStream.read(buffer)) != -1)
                {
                    zip.write(buffer, 0, len);
                }
            }
            catch (Exception e)
            {
                // A file that fails is logged and its entry is still closed in finally, so the
                // walk goes on with the next file.
                Log.e("ZipUtils", "Exception in inputStream: " + e.getMessage());
            }
            finally
            {
                try
                {
                    zip.closeEntry();
                    
                    if (inputStream != null)
                    	{
                    	inputStream.close();
                    	}
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (folderFile.isDirectory())
        {
            String[] tmpFolder = folderFile.list();
            
            if (tmpFolder.length <= 0)
            {
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                try
                {
                    zip.putNextEntry(zipEntry);
                    zip.closeEntry();
                }
                catch (IOException e)
                {
                    
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < tmpFolder.length; i++)
            {
                addToZipExcluding(folderPath, fileName + File.separator
                    + tmpFolder[i], zip, excludePath);
            }
        }
    }
    
    public static void zipFolderExcludingOutput(String srcFolder,
        String destZipFile)
    {
        ZipOutputStream outZip = null;
        try
        {
            outZip = new ZipOutputStream(new FileOutputStream(destZipFile));
            
            File folderFile = new File(srcFolder);
            addToZipExcluding(folderFile.getParent() + File.separator,
                folderFile.getName(), outZip, destZipFile);
        }
        catch (Exception e)
        {
            Log.e("ZipUtils", "Exception in ZipFolder: " + e.getMessage());
        }
        finally
        {
            if (outZip != null)
            {
                try
                {
                    // finish writes the zip's closing directory before close; errors from the walk
                    // were only logged, so a partial archive can still be produced.
                    outZip.finish();
                    outZip.close();
                }
                catch (IOException e)
                {
                    Log.e("ZipUtils", "Exception in outZip.finish: " + e.getMessage());
                }
            }
        }
    }
    
    @Override
    public final void finalize()
    {
    }
    
};
