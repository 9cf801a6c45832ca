package com.dravenex.arlib.utils;

/** Funzioni di utilità */
public class arMisc
{
  /** Attende il numero di millisecondi indicato */
  public static void Sleep(int ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }
}
