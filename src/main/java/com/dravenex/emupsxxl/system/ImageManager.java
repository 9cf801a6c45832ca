package com.dravenex.emupsxxl.system;

import android.content.Context;
import android.os.Environment;

import com.dravenex.emupsxxl.R;
import com.dravenex.emupsxxl.util.LogManager;
import com.dravenex.emupsxxl.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Manages and scans the disk images. The ImageManager is responsible for
 * scanning external storage devices, including SD card, to find games.
 * Supported extensions are those listed in IMAGE_EXTENSIONS.
 */
public class ImageManager
{
  /**
   * Scans storage roots for disc images, keeps the scanned list and the current image, and writes
   * snapshots.
   */
  private static final Logger logger = LogManager.getLogger(ImageManager.class.getName());

  /**
   * A type 1 image whose name starts with this prefix and a dash gets a snapshot named with the
   * default base.
   */
  private static final String SNAPSHOT_PREFIX = "snap_psx";
  private static final String SNAPSHOT_DIR = "emupsxxl";
  private static final String WRITABLE_PATH = "EmuPSXXL";

  /**
   * This is list of subdirectories that will be scanned when
   * scanning external storage devices for disk images.
   * These sub-directories will be scanned IF they exist, under
   * each of the storage directories.
   */
  private final static String[] SCAN_SUBDIRS = new String[]
  {
    SNAPSHOT_DIR,
    "psx",
    "psone",
    "playstation",
    "playstation1",
    "Download",
    "Documents",
    "Download/" + SNAPSHOT_DIR,
    "Documents/" + SNAPSHOT_DIR,
    "Download/psx",
    "Documents/psx",
    "Download/psone",
    "Documents/psone",
    "Download/playstation",
    "Documents/playstation",
    "Download/" + "playstation1",
    "Documents/playstation1",
  };

  /**
   * These are the zip archive names that will always be picked up
   * during scanning.
   */
  private final static String[] DEFAULT_ARCHIVES = new String[]
  {
    SNAPSHOT_DIR + ".zip",
    "psx.zip",
    "psone.zip",
    "playstation.zip",
    "playstation1.zip",
  };

  /**
   * These are the allowed extensions of the files that
   * will be picked up during scanning.
   */
  private final static String[] IMAGE_EXTENSIONS = new String[]
  {
    "img", "iso", "ccd", "cue", "sub", "bin", "mdf", "zip", "rar", "7z"
  };

  /**
   * These are the allowed extensions of files found inside
   * other supported archive types, such as ZIP files.
   */
  public final static String[] INSIDE_ARCHIVE_EXTENSIONS = new String[]
  {
    "img", "iso", "ccd", "cue", "sub", "bin", "mdf"
  };

  private Context context;
  private String snapshotDir;
  /**
   * Only Image objects are added, and getList depends on that when it casts the list.
   */
  public List<Object> diskImageList = new ArrayList<Object>();
  private Image currentDiskImage;
  private String writable_path;

  /**
   * Starts dirty so the first getList triggers a scan.
   */
  private boolean dirty;
  /**
   * The most recently constructed manager wins; instance() returns null before any construction.
   */
  private static ImageManager globalInstance;

  public ImageManager()
  {
    globalInstance = this;
    this.dirty = true;
    initialize();
  }

  public static ImageManager instance()
  {
    return (globalInstance);
  }

  public void bindContext(Context context)
  {
    this.context = context;
    // Detection can create the snapshot directory. The path is only cached by getSnapshotDir.
    detectSnapshotDir();
  }

  private boolean isExternalStorageWritable()
  {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state))
      return (true);
    return (false);
  }

  private boolean isExternalStorageReadable()
  {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)  ||
        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
    {
      return (true);
    }
    return (false);
  }

  /**
   * Returns null without a bound context or storage location, when the path exists but is not a
   * directory, or when it cannot be created.
   */
  private String detectSnapshotDir()
  {
    if(context == null)
      return (null);
    boolean writeAvailable = isExternalStorageReadable() && isExternalStorageWritable();
    File file = null;

    // With storage mounted read-write this is the app's external "Snapshots" directory, otherwise
    // SNAPSHOT_DIR under the data directory.
    if(writeAvailable)
    {
      // app-specific external directory
      file = context.getExternalFilesDir("Snapshots");
    }
    else
    {
      // fallback: use data directory
      file = Environment.getDataDirectory();
      if(file == null)
      {
        logger.warning("Could not find location to store snapshots");
        return (null);
      }
      logger.info("Snapshot: base dir = " + file.getAbsolutePath());
      file = new File(file, SNAPSHOT_DIR);
    }

    if(file == null || file.isFile())
      return (null);
    if(file.exists() && !file.isDirectory())
      return (null);
    if(!file.isDirectory())
    {
      // mkdirs also creates any missing parent directories.
      if(!file.mkdirs())
        return (null);
    }

    logger.info("snapshot dir = " + file.getAbsolutePath());
    return (file.getAbsolutePath());
  }

  public String getSnapshotDir()
  {
    // Only a non-null result is cached, so a failed detection is retried on every call.
    if(snapshotDir == null)
      snapshotDir = detectSnapshotDir();
    return (snapshotDir);
  }

  /**
   * Reports only the first and last storage entries. The first is EXTERNAL_STORAGE or "NULL0", and
   * the last is normally the SD card path or "NULL5". Requires a bound context.
   */
  public String getPathsInfo()
  {
    String storages = context.getString(R.string.paths_info);
    int count = 0;
    String access = "";
    String[] paths = getStorageDirs(true);
    if(paths.length > 0)
    {
      if(!paths[0].equals("NULL0"))
      {
        File testDir = new File(paths[0]);
        // The four checks are mutually exclusive, so exactly one access string is chosen.
        if(testDir.canWrite() && testDir.canRead())
          access = context.getString(R.string.read_write);
        if(!testDir.canWrite() && !testDir.canRead())
          access = context.getString(R.string.unaccessible);
        if(!testDir.canWrite() && testDir.canRead())
          access = context.getString(R.string.read_only);
        if(testDir.canWrite() && !testDir.canRead())
          access = context.getString(R.string.write_only);

        storages += paths[0] + " " + access + "\n";
        count++;
      }

      if(!paths[paths.length - 1].equals("NULL5"))
      {
        File testDir = new File(paths[paths.length - 1]);
        if(testDir.canWrite() && testDir.canRead())
          access = context.getString(R.string.read_write);
        if(!testDir.canWrite() && !testDir.canRead())
          access = context.getString(R.string.unaccessible);
        if(!testDir.canWrite() && testDir.canRead())
          access = context.getString(R.string.read_only);
        if(testDir.canWrite() && !testDir.canRead())
          access = context.getString(R.string.write_only);

        storages += paths[paths.length - 1] + " " + access + "\n";
        count++;
      }

      // Zero when both reported entries are placeholders.
      if(count == 0)
        storages += context.getString(R.string.no_paths_info);

    }
    else
    {
      storages += context.getString(R.string.no_paths_info);
    }
    return (storages);
  }

  /**
   * Takes the top directory of external storage, for example "/storage" from
   * "/storage/emulated/0", and returns its first subdirectory whose path ends in a digit. Returns
   * null if it cannot be listed or none matches.
   */
  private String getRealSDCardPath()
  {
    String path = null;
    String [] dirArray = Environment.getExternalStorageDirectory().getAbsolutePath().split("/");
    File tempDir = new File("/" +dirArray[1]);
    File[] files = tempDir.listFiles();

    System.out.println("Storage: " + tempDir.getAbsolutePath() + " | " + files + " | " + tempDir.canExecute());
    if(files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory() && Character.isDigit(files[i].getAbsolutePath().charAt(files[i].getAbsolutePath().length() - 1)))
        {
          path = files[i].getAbsolutePath();
          return path;
        }
      }
    }
    return path;
  }

  public String getWritablePath()
  {
    // Null until getStorageDirs has run, and it changes with each call.
    return (writable_path);
  }

  /**
   * Return a list of all possible storages, removing duplicates.
   * @param includeNull when true, include the storage location even if not found
   * @return the result array
   */
  public String[] getStorageDirs(boolean includeNull)
  {
    StringBuilder allpaths = new StringBuilder();
    String path, nullDir;

    path = System.getenv("EXTERNAL_STORAGE");
    if(path != null || includeNull)
    {
      nullDir = "NULL0";
      allpaths.append(path == null ? nullDir : path);
    }

    path = System.getenv("SECONDARY_STORAGE");
    if(path != null || includeNull)
    {
      nullDir = "NULL1";
      allpaths.append(':');
      allpaths.append(path == null ? nullDir : path);
    }

    path = Environment.getDataDirectory().getAbsolutePath();
    if(path != null || includeNull)
    {
      nullDir = "NULL2";
      allpaths.append(':');
      allpaths.append(path == null ? nullDir : path);
    }

    path = Environment.getDownloadCacheDirectory().getAbsolutePath();
    if(path != null || includeNull)
    {
      nullDir = "NULL3";
      allpaths.append(':');
      allpaths.append(path == null ? nullDir : path);
    }

    // add the snapshot dir
    path = getSnapshotDir();
    if(path != null || includeNull)
    {
      nullDir = "NULL4";
      allpaths.append(':');
      allpaths.append(path == null ? nullDir : path);
    }

    // real SD
    path = getRealSDCardPath();
    if(path != null || includeNull)
    {
      nullDir = "NULL5";
      allpaths.append(':');
      allpaths.append((path != null) ? path : nullDir);
    }

    // at this point, remove possible duplicates
    String[] paths = allpaths.toString().split(":", 0);
    List<String> pathList = new ArrayList<>();
    for(String p : paths)
    {
      p = p.trim();
      if(p.isEmpty())
        continue;

      if(!pathList.contains(p))
        pathList.add(p);
    }

    String[] result = pathList.toArray(new String[0]);
    // Built from the first surviving entry, for example "/storage/emulated/0" gives
    // "/storage/emulated/0/EmuPSXXL/".
    writable_path = result[0]+"/"+WRITABLE_PATH+"/";
    return (result);
  }

  /**
   * Discover disc images. This will scan in all known locations
   * for disc images and create a complete list.
   */
  private void scanDisks()
  {
    // Scanning always rebuilds the list from scratch, and dirty is cleared even if nothing was
    // found. Preferences.instance() must be non-null here.
    diskImageList.clear();

    // paths contain: EXT, SECONDARY and generated paths
    String[] paths = getStorageDirs(false);
    String[] subs = SCAN_SUBDIRS;

    if(Preferences.instance().isDeepScanEnabled())
    {
      scanDisksDeep();
    }
    else
    {
      for(String path : paths)
      {
        scan(path);
        for(String sub : subs)
        {
          // Adds '/' only when the root does not already end with one.
          scan(path + (path.endsWith("/") ? "" : "/") + sub);
        }
      }
    }

    dirty = false;
  }

  /**
   * This String overload recurses into every subdirectory.
   */
  private void scanFolder(String path)
  {
    scan(path);
    File[] dirs = new File(path).listFiles(new FileFilter()
    {
      public boolean accept(File file)
      {
        return file.isDirectory();
      }

    });
    if(dirs != null)
    {
      for(File dir : dirs)
        scanFolder(dir.getPath());
    }
  }

  private void scanDisksDeep()
  {
    String[] paths = getStorageDirs(false);
    for(String path : paths)
    {
      scanFolder(path);
    }
  }

  private void scan(String pathName)
  {
    File f = new File(pathName);
    if(f.isDirectory())
    {
      // The File overload lists only this directory's files and does not descend.
      scanFolder(f);
    }
  }

  private void scanZipFile(File zipFile)
  {
    ZipFile zip = null;
    String lastPath;
    try
    {
      zip = new ZipFile(zipFile);
    }
    catch(IOException e)
    {
      logger.warning("could not scan zip file");
      return;
    }
    lastPath = zipFile.getAbsolutePath();
    // use this to associate file entries with the specific archive
    Enumeration<? extends ZipEntry> entries = zip.entries();

    // iterate the archive's contents
    while (entries.hasMoreElements())
    {
      ZipEntry entry = entries.nextElement();
      if (entry.isDirectory())
        continue;
      String entryName = entry.getName();
      String ext = getFileExtension(entryName);
      if(isValidExtension(ext))
        diskImageList.add(new Image(lastPath, entryName));
    }
    try
    {
      zip.close();
    }
    catch(IOException e)
    {
    }
  }

  private void scanFolder(File dir)
  {
    if(dir == null || !dir.isDirectory())
      return;

    boolean scanZips = false;
    Preferences prefs = Preferences.instance();
    // A missing Preferences instance counts as zip scanning disabled.
    if(prefs != null)
      scanZips = prefs.isZipScanEnabled();

    // Copied into a final local because scanZips is reassigned and the anonymous filter can only
    // capture a final value.
    final boolean checkZip = scanZips;
    File[] files = dir.listFiles(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        for(String image : DEFAULT_ARCHIVES)
        {
          if(name.equalsIgnoreCase(image))
            return (true);
        }
        final String ext = getFileExtension(name);
        if(ext.equalsIgnoreCase("zip"))
          return (checkZip);
        return (isValidExtension(ext));
      }
    });
    if(files != null)
    {
      for (File file : files)
      {
        final String name = file.getAbsolutePath();
        // Appends absolute paths; clearing the list is left to scanDisks.
        diskImageList.add(new Image(name));
        if(checkZip && getFileExtension(name).equals("zip"))
          scanZipFile(file);
      }
    }
  }
  /**
   * Get the lowercase extension of a file name, without the dot.
   *
   * @param fileName the file name
   * @return the extension, an empty string if there is none, or null for a null name
   */
  public static String getFileExtension(String fileName)
  {
    String extension;

    if(fileName == null)
      return (null);
    if(fileName.isEmpty())
      return ("");

    // locate last dot
    int lastDotPos = fileName.lastIndexOf('.');
    // Examples: "Game.CUE" gives "cue", "a.tar.gz" gives "gz", and ".bashrc" or "x." give "".
    if(lastDotPos <= 0)
      return ("");

    extension = fileName.substring(lastDotPos + 1);
    return (extension.toLowerCase());
  }

  /**
   * Get the currently configured disc image, or null.
   * From the image you can get the type and name.
   *
   * @return the current image
   */
  public Image getCurrent()
  {
    return (currentDiskImage);
  }

  /**
   * Set the current active disc image. Usually, this image
   * is used to construct an environment or to be the subject
   * for extended info, stats or other user configurations.
   *
   * @param image the image to set
   */
  public void setCurrent(Image image)
  {
    currentDiskImage = image;
  }

  /**
   * Get list of disk images for the supplied filter.
   *
   * A scan for disks is triggered if the list has been invalidated.
   *
   * @param filter the filter to apply, or null
   * @return a collection of disk images
   */
  @SuppressWarnings("unchecked")
  public Collection<Object> getList(ImageFilter filter)
  {
    if(dirty)
      scanDisks();

    // Without a filter the live list itself is returned, so caller changes affect it and the next
    // rescan clears it.
    if(filter == null)
      return (diskImageList);

    List<Object> ret = new ArrayList<Object>();
    for(Image image : (List<Image>) (List) diskImageList)
    {
      if(filter.match(image))
        ret.add(image);
    }
    return (ret);
  }

  /**
   * Indicate that the list has changed and must be rescanned
   */
  public void invalidateList()
  {
    dirty = true;
  }

  /**
   * Test if an extension is valid.
   * @param ext the extension to validate
   */
  public static boolean isValidExtension(String ext)
  {
    // The comparison ignores case. ext must not be null.
    for(final String image : IMAGE_EXTENSIONS)
    {
      if(ext.equalsIgnoreCase(image))
        return (true);
    }

    return (false);
  }

  /**
   * Get a filename suitable as a snapshot, based on current
   * running game. The name will be in format like this:
   *
   * GameName-yyyyMMdd-HHmm.snap
   *
   * @return the snapshot name
   */
  public String getSnapshotName()
  {
    String image = SNAPSHOT_PREFIX;
    Image img = getCurrent();
    if(img != null)
    {
      String shot = img.getName();
      if(shot != null && !shot.isEmpty())
      {
        // type 1 images named with the snapshot prefix keep the default name
        if(img.getType() != 1 || !shot.startsWith(SNAPSHOT_PREFIX + "-"))
        {
          // strip extension
          int dot = shot.lastIndexOf('.');
          if(dot >= 0)
            shot = shot.substring(0, dot);
          StringBuilder sb = new StringBuilder();
          char[] chars = shot.toCharArray();
          boolean upcase = true;
          // Whitespace and underscores are dropped, and each word is capitalized with the rest
          // lowercased. For example "final_fantasy vii.bin" gives "FinalFantasyVii".
          for(final char ch : chars)
          {
            if(Character.isWhitespace(ch) || ch == '_')
            {
              upcase = true;
              continue;
            }
            sb.append(upcase ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
            upcase = false;
          }
          image = sb.toString();
        }
      }
    }

    Calendar cal = Calendar.getInstance(Locale.getDefault());
    // Minute resolution means two snapshots of one game in the same minute get the same name, and
    // the later write overwrites the earlier.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
    return (image + '-' + sdf.format(cal.getTime()) + ".snap");
  }

  /**
   * Store a snapshot on the disk
   *
   * @param data the data to store
   * @param size the size of data to store
   * @return true on success
   */
  public boolean storeSnapshot(byte[] data, int size)
  {
    // size must not exceed data.length. Only the first size bytes are written.
    if(data == null || size < 1)
      return (false);

    String dirName = getSnapshotDir();
    if(dirName == null)
      return (false);
    String snapName = getSnapshotName();
    File file = new File(dirName, snapName);
    try (FileOutputStream fos = new FileOutputStream(file))
    {
      fos.write(data, 0, size);
    }
    catch(IOException e)
    {
      return (false);
    }
    // Marks the list so the next getList rescans.
    invalidateList();
    logger.info("stored snapshot: " + file.getAbsolutePath());
    return (true);
  }

  private void initialize()
  {
  }

  public static String getFilePath(String path)
  {
    return getFilePath(path,'/');
  }

  public static String getFilePath(String path,char separator)
  {
    String ret;
    int lastPathPos = path.lastIndexOf(separator);
    // Examples: "/a/b/c.iso" gives "/a/b/". A separator that is absent or only at index 0 returns
    // the input unchanged.
    if(lastPathPos <= 0)
      return path;
    ret = path.substring(0,lastPathPos+1);
    return ret;
  }

  public static String getFileName(String path)
  {
    return getFileName(path,'/');
  }

  public static String getFileName(String path,char separator)
  {
    String ret;
    int lastNamePos = path.lastIndexOf(separator);
    // Examples: "/a/b/c.iso" gives "c.iso", "/c.iso" keeps its leading separator, and "/a/" gives
    // "".
    if(lastNamePos <= 0)
      return path;
    ret = path.substring(lastNamePos+1);

    return ret;
  }
}
