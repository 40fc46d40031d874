package com.huawei.ahdp.utils;

/**
 * onModeChange gets true when drag mode starts and false when it ends.
 */
public abstract interface GridPageListener
{
  public abstract void onModeChange(boolean paramBoolean);

  public abstract void onPageScrolled(int paramInt1, float paramFloat, int paramInt2);

  public abstract void onPageSelected(int paramInt);

  public abstract void onPageScrollStateChanged(int paramInt);
}
