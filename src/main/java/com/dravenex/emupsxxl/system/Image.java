package com.dravenex.emupsxxl.system;

import java.io.File;

/**
 * A disc image: a file (type 1), or an entry inside a zip archive (type 2) whose url is the
 * archive.
 */
public class Image
{
  private String url;
  private String name;
  private int type;

  public Image(String path)
  {
    this.url = path;
    this.name = new File(path).getName();
    this.type = 1;
  }

  public Image(String archivePath, String entryName)
  {
    this.url = archivePath;
    this.name = entryName;
    this.type = 2;
  }

  public String getUrl()
  {
    return (url);
  }

  public String getName()
  {
    return (name);
  }

  public int getType()
  {
    return (type);
  }
}
