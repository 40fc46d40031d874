/*
 * Pairs an AppModel with an int state that starts at 0; activate is the only call that changes it
 * and always sets 1, so getState returns only 0 or 1.
 */
package com.huawei.ahdp.utils;

import com.huawei.ahdp.wi.AppModel;

/**
 * An object that holds an application together with a state value.
 */
public final class AppSelection
{
   /**
    * The state of the associated application.
    */
   private int state;

   /**
    * The application associated with this selection object.
    */
   private AppModel appModel;

   /**
    * Returns the application associated with this selection object.
    */
   public final AppModel getAppModel()
   {
      // Null until setAppModel has been called.
      return appModel;
   }

   /**
    * This method sets the state to 1; the argument is not used.
    */
   public final void activate(final int selectedState)
   {
      this.state = 1;
   }

   /**
    * This method sets the application associated with this object.
    */
   public final void setAppModel(final AppModel appModel)
   {
      // Replaces any earlier application but leaves the state untouched, so a selection that was
      // already activated keeps state 1.
      this.appModel = appModel;
   }

   /**
    * This method retrieves the state for the application associated with this
    * object.
    */
   public final int getState()
   {
      return state;
   }
}
