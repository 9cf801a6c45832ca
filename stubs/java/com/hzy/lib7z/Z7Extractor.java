// Stand-in for the lib7z (native 7-Zip) library: extracts a .7z archive with commons-compress's SevenZFile.
package com.hzy.lib7z;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * Checks that every entry stays under the output folder, reports the file count, then copies each
 * file out; any IOException or RuntimeException is reported and returned as code 1.
 */
public final class Z7Extractor {
  private Z7Extractor() {}

  /** Extracts every file of filePath under outPath; returns 0, or 1 after onError. */
  public static int extractFile(String filePath, String outPath, IExtractCallback callback) {
    File out = new File(outPath);
    out.mkdirs();
    callback.onStart();
    try (SevenZFile z = SevenZFile.builder().setFile(filePath).get()) {
      String root = out.getCanonicalPath() + File.separator;
      int files = 0;
      for (SevenZArchiveEntry e : z.getEntries()) {
        if (!new File(out, e.getName()).getCanonicalPath().startsWith(root))
          throw new IOException("entry outside " + outPath + ": " + e.getName());
        if (!e.isDirectory()) files++;
      }
      callback.onGetFileNum(files);
      for (SevenZArchiveEntry e : z.getEntries()) {
        File f = new File(out, e.getName());
        if (e.isDirectory()) { f.mkdirs(); continue; }
        callback.onProgress(e.getName(), e.getSize());
        f.getParentFile().mkdirs();
        try (InputStream in = z.getInputStream(e)) {
          Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    } catch (IOException | RuntimeException e) {
      callback.onError(1, e.toString());
      return 1;
    }
    callback.onSucceed();
    return 0;
  }
}
