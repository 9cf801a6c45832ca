// Stand-in for the lib7z (native 7-Zip) library: progress callback of Z7Extractor.extractFile.
package com.hzy.lib7z;

public interface IExtractCallback {
  void onStart();
  void onGetFileNum(int fileNum);
  void onProgress(String name, long size);
  void onError(int errorCode, String message);
  void onSucceed();
}
