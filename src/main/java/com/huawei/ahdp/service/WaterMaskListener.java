/*
 * Callbacks that manage one water mark layer: create, show, hide, update and delete it, and add or
 * change the text marks drawn on it. Only the two text calls take arguments.
 */
package com.huawei.ahdp.service;

/**
 * Water mark layer callbacks. A text water mark carries position, font size, RGBA colour, rotation
 * and its text; an update also carries the mark's index first.
 */
public abstract interface WaterMaskListener
{

  public abstract void onUpdateWaterMaskData(int index, int x, int y, int fontSize, 
	      int color, double rotate, String text);
  
  public abstract void onDelLayerWaterMask(); 
  
  public abstract void onCreateLayerWaterMask();
  
  public abstract void onUpdateLayerWaterMask(); 
  
  public abstract void onAddTextWaterMask(int x, int y, int fontSize, int color, 
	      double rotate, String text);   
  
  public abstract void onShowLayerWaterMask();

  public abstract void onHideLayerWaterMask();
}
