/*
 * Loads a file from the app's assets as a UTF-8 string, using the Context passed to the
 * constructor.
 */
package com.huawei.ahdp.utils;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public final class AssetReader
{
    private Context context = null;
    
    public AssetReader(Context c)
    {
        this.context = c;
    }
    
    public String readAssetFile(String string)
    {
        String str = "";
        
        try (InputStream inputStream = this.context.getAssets().open(string))
        {
            // Sizes the buffer by available() and fills it with one read; on any exception the
            // trace is printed and an empty string is returned.
            int length = inputStream.available();
            byte[] data = new byte[length];
            inputStream.read(data);
            str = EncodingUtils.getString(data, "UTF-8");
        }
        catch (Exception e)
        {
            
            e.printStackTrace();
        }
        return str;
    }
}
