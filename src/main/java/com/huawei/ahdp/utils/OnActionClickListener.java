/*
 * Receives the view id of a SubActionButton that was clicked.
 */
package com.huawei.ahdp.utils;

public abstract interface OnActionClickListener
{
  public abstract void onActionClick(int id);
}
