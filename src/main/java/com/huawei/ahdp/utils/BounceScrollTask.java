/*
 * Runnable for one step of a BounceScrollView's bounce-back. It lays out the scroll view's content
 * view at a start top and bottom, or back at the view's saved contentRect once that step has
 * reached the end positions.
 */
package com.huawei.ahdp.utils;

final class BounceScrollTask implements Runnable
{
    private BounceScrollView outerScrollView;
    
    private int startTop;
    
    private int endTop;
    
    private int startBottom;
    
    private int endBottom;
    
    /**
     * construction.
     * @param outerScrollView outerScrollView
     * @param startTop startTop
     * @param endTop endTop
     * @param startBottom startBottom
     * @param endBottom endBottom
     */
    BounceScrollTask(final BounceScrollView outerScrollView, final int startTop,
        final int endTop, final int startBottom, final int endBottom)
    {
        super();
        this.outerScrollView = outerScrollView;
        this.startTop = startTop;
        this.endTop = endTop;
        this.startBottom = startBottom;
        this.endBottom = endBottom;
    }
    
    @Override
    public void run()
    {
        // When dragging down, the content slides toward endTop, so reaching or passing the end on
        // either edge ends the bounce; when not dragging down, the test is reversed. Example:
        // isDragDown with startTop 120 and endTop 0 lays the view out at top 120, while startTop 0
        // snaps it back to contentRect.
        if (!((outerScrollView.isDragDown && (startTop <= endTop || startBottom <= endBottom)) 
            || (!outerScrollView.isDragDown && (startTop >= endTop || startBottom >= endBottom))))
        {
            outerScrollView.contentView.layout(outerScrollView.contentRect.left, 
                startTop, outerScrollView.contentRect.right, startBottom);
        }
        else
        {
            outerScrollView.contentView.layout(outerScrollView.contentRect.left, outerScrollView.
                contentRect.top, 
                outerScrollView.contentRect.right, outerScrollView.contentRect.bottom);
        }
    }
}
