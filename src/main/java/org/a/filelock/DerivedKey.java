/*
 * Derives one Key from an array of KeyPart values: the last part's value is the salt, and every
 * earlier part is folded together into the password that CryptUtils.deriveKey uses with the given
 * key length and iteration count.
 */
package org.a.filelock;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import org.a.config.ConfigException;

final class DerivedKey
{
    private Key key;
    
    public DerivedKey(int keyLength, int iterationCount)
    {
        this(KeyPart.getDefaultParts(), keyLength, iterationCount);
    }

    public DerivedKey(KeyPart[] kps, int keyLength, int iterationCount)
    {
        // At least two parts are needed, one for the password and one for the salt; with exactly
        // two, the loop is skipped and kps[0] alone is the password.
        if ((kps == null) || (kps.length < 2))
        {
            throw new ConfigException("Param illegal");
        }
        int kpcount = kps.length;
        String salt = kps[(kpcount - 1)].getValue();
        KeyPart kp = kps[0];
        // Folds left, so with four parts kp becomes kps[0].combine(kps[1]).combine(kps[2]) while
        // kps[3] supplies the salt.
        for (int i = 1; i < kpcount - 1; i++)
        {
            kp = kp.combine(kps[i]);
        }
        try
        {
            this.key = CryptUtils.deriveKey(kp.getValue().toCharArray(), salt.getBytes("UTF-8"), keyLength, iterationCount);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new ConfigException(e);
        }
    }

    public final Key getKey()
    {
        return this.key;
    }
}
