/*
 * Checks that AssetReader decodes bundled assets as UTF-8, including a Chinese terms file, and
 * returns an empty string when the asset is missing.
 */
package com.huawei.ahdp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetReaderTest {
    /** The terms screen shows the asset as AssetReader decodes it, UTF-8 included. */
    @Test
    public void readsTermsAssetAsUtf8AndEmptyWhenMissing() {
        AssetReader reader = new AssetReader(RuntimeEnvironment.getApplication());
        assertTrue(reader.readAssetFile("ServiceProvision.ini").startsWith("Terms of Service"));
        assertTrue(reader.readAssetFile("ServiceProvisionZh.ini").startsWith("服务条款"));
        // A missing asset gives an empty string, not an exception.
        assertEquals("", reader.readAssetFile("NoSuchFile.ini"));
    }
}
