/*
 * Holds one process-wide business key in static fields and uses it to encrypt, decrypt and test
 * strings with the AES_CBC crypter from CrypterFactory. initBusinessKey must run first. It writes
 * a configuration file for the crypter under a conf subfolder, then either reads and decrypts the
 * stored key from the key file or generates, encrypts and stores a new random key. encrypt,
 * decrypt and isEncrypted only log and return null or false while no key is loaded.
 * deleteBusinessKey replaces the key with a new one.
 */
package com.huawei.ahdp.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;

import org.a.config.ConfigException;
import org.a.filelock.Crypter;
import org.a.filelock.CrypterFactory;

public final class WccCrypter
{
    /**
     * First line of the key file: the business key as encrypted by the crypter's one-argument
     * encryptChars, which takes no key from this class.
     */
    private static String encryptedBusinessKey;
    /**
     * Plain key passed to every encrypt and decrypt call; it is null until initBusinessKey loads
     * or creates it.
     */
    private static String businessKey;
    
    static
    {
        Constant.TWO.getValue();
        Constant.TWO.getValue();
    }
    
    private static String TAG = "WccEncrypter";
    private static BufferedWriter keyWriter = null;
    private static String keyFilePath = null;
    
    /**
     * Each character is drawn on its own by SecureRandom from a fixed 92-character alphabet of
     * letters, digits and symbols, so each position has a 1 in 92 chance for any given character;
     * a length of zero or less gives an empty string.
     */
    public static String generateRandomString(int length)
    {
        SecureRandom secureRandom = new SecureRandom();
        
        String s =
            "abcdefghijklmn|:\'<>?,./;[]-=\\opqrstuvwxyz0123"
                + "ABCDEF456789GHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+{}";
        StringBuffer randomString = new StringBuffer();
        
        for (int i = 0; i < length; i++)
        {
            
            int index = secureRandom.nextInt(s.length());
            
            randomString.append(s.charAt(index));
            
        }
        
        return new String(randomString);
    }
    
    public static void initBusinessKey(String folderPath)
    {
        // The key file and the conf folder both sit directly inside folderPath.
        keyFilePath = folderPath + File.separator + "HiCILzy2";
        
        String confPath = folderPath + File.separator + "conf";
        
        // Configuration text written to conf/application.properties, one setting per line joined
        // by the platform line separator; the last setting names the conf folder itself, which the
        // system property below also points to.
        String keyConfig = "crypt_keygen_rootkey_components="
            + "ROOTKEY_COMPONENT_1;ROOTKEY_COMPONENT_2;ROOTKEY_COMPONENT_3;ROOTKEY_COMPONENT_4"
            + System.getProperty("line.separator")
            + "crypt_aes_cbc_key_length=128"
            + System.getProperty("line.separator") + "crypt_keygen_iteration_count=500"
            + System.getProperty("line.separator") + "crypt_lock_dir="
            + confPath;
        
        System.setProperty("beetle.application.home.path", confPath);
        
        File folder = new File(folderPath);
        File confFolder;
        
        // mkdir creates only the last path level, so the parent of folderPath must already exist
        // for these folders to appear.
        if (!folder.exists())
        {
            folder.mkdir();
        }
        
        confFolder = new File(confPath);
        if (!confFolder.exists())
        {
            confFolder.mkdir();
        }
        
        String fileName = confPath + "/application.properties";
        File applicationFile = new File(fileName);
        
        try
        {
            applicationFile.createNewFile();
            
            // FileWriter truncates the file, so every call rewrites the configuration with the
            // current folder path.
            keyWriter = new BufferedWriter(new FileWriter(fileName));
            keyWriter.write(keyConfig);
            keyWriter.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        File file = new File(keyFilePath);
        
        if (file.exists())
        {
            Log.i(TAG, "The business key already exists.");
            
            BufferedReader br = null;
            try
            {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(keyFilePath),
                    "UTF-8"));
                
                // Only the first line is read; an empty file gives null, which is rejected with
                // ConfigException instead of being decrypted.
                encryptedBusinessKey = br.readLine();
                
                Crypter crypter = CrypterFactory.create("AES_CBC");
                // an empty key file has no key to decrypt
                if (encryptedBusinessKey == null)
                {
                    throw new ConfigException("Param should not be null");
                }
                // Decrypted with the one-argument decryptChars, matching the one-argument
                // encryptChars in createBusinessKey; businessKey changes only when this call
                // succeeds.
                businessKey =
                    String.valueOf(crypter.decryptChars(encryptedBusinessKey.toCharArray()));
            }
            catch (IOException e)
            {
                Log.e(TAG, "Read business key to file error.");
            }
            finally
            {
                try
                {
                    if (null != br)
                    {
                        br.close();
                    }
                    
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Failed to close the file.");
                }
                
            }
        }
        else
        {
            Log.e(TAG, "The business key is not exist.");
            // With no key file, a fresh random key is made, so data encrypted under an earlier key
            // cannot be decrypted afterwards.
            createBusinessKey(keyFilePath);
        }
    }
    
    /**
     * Discards the stored key and creates a fresh one. keyFilePath is set by initBusinessKey,
     * which must have run first, and anything encrypted with the old key can no longer be
     * decrypted here.
     */
    public static boolean deleteBusinessKey()
    {
        File file = new File(keyFilePath);
        if (file.exists())
        {
            file.delete();
        }
        
        return createBusinessKey(keyFilePath);
    }
    
    public static String encrypt(String srcData)
    {
        String resultStr = null;
        if (null == businessKey)
        {
            Log.e(TAG, "The business key is null.");
        }
        else if (null != srcData)
        {
            try
            {
                Crypter crypter = CrypterFactory.create("AES_CBC");
                if (srcData == null || businessKey == null)
                {
                    throw new ConfigException("Param should not be null");
                }
                // The plain text and the business key are both passed as char arrays to the
                // two-argument encrypt; any exception is logged and null is returned.
                resultStr =
                    String.valueOf(crypter.encrypt(srcData.toCharArray(),
                        businessKey.toCharArray()));
            }
            catch (Exception e)
            {
                Log.e(TAG, "WCC encrypt data error");
            }
            
        }
        
        return resultStr;
    }
    
    public static String decrypt(String encryptedData)
    {
        String resultStr = null;
        if (null == businessKey)
        {
            Log.e(TAG, "The business key is null.");
        }
        else if (null == encryptedData)
        {
            Log.e(TAG, "The data to be decrypted is null.");
        }
        else
        {
            try
            {
                // Returns null when the key is not loaded, the input is null, or decryptString
                // throws.
                resultStr =
                    CrypterFactory.create("AES_CBC").decryptString(encryptedData, businessKey);
            }
            catch (Exception e)
            {
                Log.e(TAG, "WCC decrypt data error");
            }
        }
        
        return resultStr;
    }
    
    public static boolean isEncrypted(String str)
    {
        boolean encrypted = false;
        if (null == str)
        {
            Log.e(TAG, "The data to IsEncrypted is null.");
        }
        else if (null == businessKey)
        {
            Log.e(TAG, "The business key is null.");
        }
        else
        {
            try
            {
                // A string counts as encrypted only if decryptString with the current key
                // completes without throwing; the decrypted text is discarded.
                CrypterFactory.create("AES_CBC").decryptString(str, businessKey);
                
                encrypted = true;
            }
            catch (Exception e)
            {
                Log.w(TAG, "The content may not be encrypted.");
            }
        }
        
        return encrypted;
    }
    
    private static boolean createBusinessKey(String filePath)
    {
        Log.i(TAG, "start to create new business key.");
        
        File file = new File(filePath);
        boolean success = true;
        // The key length comes from Constant.WCC_LEN.
        String notEncryptedBusinessKey = generateRandomString(Constant.WCC_LEN.getValue());
        
        Crypter crypter = CrypterFactory.create("AES_CBC");
        if (notEncryptedBusinessKey == null)
        {
            throw new ConfigException("Param should not be null");
        }
        String ebk =
            String.valueOf(crypter.encryptChars(notEncryptedBusinessKey
                .toCharArray()));
        
        BufferedWriter bw = null;
        try
        {
            bw =
                new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            
            bw.write(ebk + System.getProperty("line.separator"));
            
            // The static fields change only after the write call returns, so a failed write keeps
            // the previous key in memory. A failure when closing the file still returns false,
            // although the new key is then already in use.
            encryptedBusinessKey = ebk;
            businessKey = notEncryptedBusinessKey;
        }
        catch (IOException e)
        {
            Log.e(TAG, "Write business key to file error when create business key.");
            success = false;
        }
        finally
        {
            try
            {
                if (null != bw)
                {
                    bw.close();
                }
                
            }
            catch (IOException e)
            {
                Log.e(TAG, "Failed to close the file.");
                success = false;
            }
        }
        
        return success;
    }
}
