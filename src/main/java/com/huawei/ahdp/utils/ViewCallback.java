/*
 * Callbacks through which a paged view asks its owner for a header view, hands it each page's view
 * to bind and has the application list restored.
 */
package com.huawei.ahdp.utils;

import android.view.View;

public interface ViewCallback
{
   /**
    * This method is called to supply a view for a particular page.
    */
   void bindView(final View view, final int page);

   /**
    * This method returns the view associated with this interface object.
    */
   View createHeaderView();

   /**
    * This method is called to re-process the view held by this object.
    */
   void restoreAppList();
}
