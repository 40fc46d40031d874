package com.huawei.ahdp.utils;

/**
 * An empty marker interface.
 */
public interface MarkerInterface
{

}
