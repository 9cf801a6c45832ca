package com.dravenex.emupsxxl.util;

import android.util.Log;

/**
 * Named logger writing to the Android log.
 */
public class Logger
{
  private final String name;

  public Logger(String name)
  {
    this.name = name;
  }

  public void info(String message)
  {
    Log.i(name, message);
  }

  public void warning(String message)
  {
    Log.w(name, message);
  }
}
