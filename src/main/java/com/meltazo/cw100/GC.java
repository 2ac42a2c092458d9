/*
 * Holds one static Context, which Fit sets whenever it resumes or restarts.
 */
package com.meltazo.cw100;

import android.content.Context;

public class GC
{
  public static Context context;
}
