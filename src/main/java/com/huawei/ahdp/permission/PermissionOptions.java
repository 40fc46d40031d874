/*
 * Serializable option holder sent as the "options" Intent extra; showRationale defaults to true.
 */
package com.huawei.ahdp.permission;

import java.io.Serializable;

/**
 * Class PermissionOptions
 */
public final class PermissionOptions implements Serializable{
    boolean showRationale = true;
}
