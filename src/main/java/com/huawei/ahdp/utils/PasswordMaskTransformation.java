/*
 * Password transformation whose displayed text is a MaskingCharSequence built from this method and
 * the source text.
 */
package com.huawei.ahdp.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public final class PasswordMaskTransformation extends PasswordTransformationMethod
{
    public final CharSequence getTransformation(CharSequence source, View view)
    {
        return new MaskingCharSequence(this, source);
    }
}
