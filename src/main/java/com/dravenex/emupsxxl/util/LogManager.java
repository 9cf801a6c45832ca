package com.dravenex.emupsxxl.util;

/**
 * Hands out named loggers.
 */
public class LogManager
{
  public static Logger getLogger(String name)
  {
    return (new Logger(name));
  }
}
