/*
 * Mirrors an Animator's lifecycle into MenuAnimationHandler.setAnimating: start and repeat mark it
 * animating, while end and cancel clear the mark.
 */
package com.huawei.ahdp.utils;

import android.animation.Animator;

public final class MenuAnimatorListener implements Animator.AnimatorListener
{
    private MenuAnimationHandler animationHandler;
    
    public MenuAnimatorListener(MenuAnimationHandler animationHandler)
    {
        this.animationHandler = animationHandler;
    }
    
    /**
     * A cancelled Android animator also calls onAnimationEnd, so the flag is cleared twice, which
     * leaves the same state.
     */
    public final void onAnimationCancel(Animator animation)
    {
        animationHandler.setAnimating(false);
    }
    
    public final void onAnimationEnd(Animator animation)
    {
        animationHandler.setAnimating(false);
    }
    
    public final void onAnimationRepeat(Animator animation)
    {
        animationHandler.setAnimating(true);
    }
    
    public final void onAnimationStart(Animator animation)
    {
        animationHandler.setAnimating(true);
    }
    
}
