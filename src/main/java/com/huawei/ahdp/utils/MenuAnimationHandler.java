/*
 * Base for menu open and close animations: subclasses track whether an animation is running, and a
 * shared helper returns a button to its resting state. animateOpen and animateClose here only
 * check that setMenu has supplied a menu, and throw NullPointerException when it has not.
 */
package com.huawei.ahdp.utils;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class MenuAnimationHandler
{
    protected FloatPanelHolder menu;
    
    public void animateOpen(Point buttonOrigin)
    {
        if (menu == null)
        {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
    }
    
    public void animateClose(Point buttonOrigin)
    {
        if (menu == null)
        {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
    }
    
    public final void setMenu(FloatPanelHolder menu)
    {
        this.menu = menu;
    }
    
    protected abstract void setAnimating(boolean isAnimating);
    
    /**
     * Clears the translation, rotation, scale and alpha left by an animation, then places the
     * button by direction. A direction other than ORIGIN or CENTER gets only the transform reset.
     */
    protected final void resetButtonLayout(GridItem button, int menuDirection)
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)button.view.getLayoutParams();
        button.view.setTranslationX(0f);
        button.view.setTranslationY(0f);
        button.view.setRotation(0f);
        button.view.setScaleX(1f);
        button.view.setScaleY(1f);
        button.view.setAlpha(1f);
        if (menuDirection == MenuDirection.ORIGIN)
        {
            layoutParams.setMargins(button.x, button.y, 0, 0);
            button.view.setLayoutParams(layoutParams);
        }
        else if (menuDirection == MenuDirection.CENTER)
        {
            // Centres the button on the action view, then removes the button from the container.
            // For example, a 40 by 60 button with centre (200, 300) gets margins 180 and 270.
            Point point = menu.getActionViewCenter();
            layoutParams.setMargins(point.x - button.width / 2, point.y - button.height / 2, 0, 0);
            button.view.setLayoutParams(layoutParams);
            ((ViewGroup)menu.getContainerView()).removeView(button.view);
        }
    }
    
    public abstract boolean isAnimating();
}
