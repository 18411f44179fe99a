/*
 * Keeps a directory under a byte budget by deleting files on a background thread. start() launches
 * run() once, and run() repeats every four hours. Each pass lists the directory, sorts the files
 * with the date comparer and adds up their sizes in that order. Every file from the point where
 * the running total passes the budget onward is deleted. The budget shrinks further whenever free
 * flash is below 8 MB.
 */
package com.lanlarex.utility;

import com.lanlarex.sorting.FileDateComparer;
import com.lanlarex.sorting.QuickSort;
import com.integpg.janoslib.io.AppLog;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.Log;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.system.Application;
import com.integpg.janoslib.text.QuickDateFormat;
import com.integpg.system.JANOS;

import java.io.File;
import java.util.ArrayList;

public class DirectoryCleanupServiceBySize implements Runnable
{
  private static final QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("MM/dd/yy");

  private static final double KB = 1024.0d;
  private static final double MB = 1048576.0d;

  /**
   * Writes to a dedicated log at the filesystem root, named after the application and capped at 64
   * KB.
   */
  protected final Log _cleanupLog = FileLog.getLog(new LogOptions("/" + Application.getAppName() + "_cleanup.log").setMaxFileSizeInKb(64));

  private Thread _thd = null;
  private String _path = null;

  private int _maxDirectorySize = 0;

  public DirectoryCleanupServiceBySize(String path, int maxDirectorySizeInKb)
  {
    super();

    _path = path;
    if (!_path.endsWith("/"))
      _path += "/";

    // The limit is kept in bytes, so 512 KB becomes 524288 bytes and is logged as 0.50 MB.
    _maxDirectorySize = maxDirectorySizeInKb * 1024;

    _cleanupLog.info(String.format("Max Directory Size for %s: %.2f MB", _path, _maxDirectorySize / MB));
  }

  public void start()
  {
    // Repeated calls do nothing once the thread exists, so only one cleanup loop runs per
    // instance.
    if (null == _thd)
    {
      _thd = new Thread(this);
      _thd.setName(this.getClass().getName());
      _thd.start();
    }
  }

  @Override
  public void run()
  {
    // _thd is set only by start(), so calling run() directly would fail here.
    AppLog.info(_thd.getName() + " started");

    while (true)
    {
      long start = System.currentTimeMillis();

      double initialAvailableFlashRemainingInMb = JANOS.getFreeFlash() / MB;
      AppLog.info(String.format("%.2f MB remaining in flash", initialAvailableFlashRemainingInMb));

      // Works on a local copy so the flash adjustment does not build up across passes.
      int maxDirectorySize = _maxDirectorySize;

      if (8.0f > initialAvailableFlashRemainingInMb)
      {
        // dial in more resolution for flash sizes less than 8MB
        maxDirectorySize -= (8.0f - initialAvailableFlashRemainingInMb) * MB;
        _cleanupLog.info(String.format("Max Directory Size for %s changed to %.2f MB", _path, maxDirectorySize / MB));
      }

      try
      {
        _cleanupLog.info("get directory listing for " + _path);
        File logPathDirectory = new File(_path);
        // If list() returns null, the loop below throws and the outer catch logs it, skipping
        // straight to the wait.
        String[] fileNames = logPathDirectory.list();

        // create a list of files
        ArrayList<File> files = new ArrayList<File>();
        for (String fileName : fileNames)
        {
          File file = new File(_path + fileName);
          files.add(file);
        }

        // create an array of files
        File[] filesArray = files.toArray(new File[0]);

        // quick sort
        QuickSort quickSort = new QuickSort();
        quickSort.sort(filesArray, new FileDateComparer());

        // Measured from the start of the pass, so this also includes the flash query and the
        // directory listing.
        long sortElapsed = System.currentTimeMillis() - start;
        _cleanupLog.info("took " + sortElapsed + " to sort the file array");

        long totalSize = 0;
        boolean deleteRemainingFiles = false;
        long deletedSize = 0;

        // iterate through all files
        for (int i = 0; i < filesArray.length; i++)
        {
          File file = filesArray[i];

          try
          {
            totalSize += file.length();

            _cleanupLog.info(String.format("%s modified: %s, size: %.2f KB, %.2f MB", file.getName(), QUICK_DATE_FORMAT.format(file.lastModified()), file.length() / KB, totalSize / MB));

            // With a 100 KB limit and files of 60, 30 and 20 KB, the totals are 60, 90 and 110.
            // The third file is therefore deleted, along with every file after it, because the
            // flag is never cleared.
            if (maxDirectorySize < totalSize)
            {
              if (!deleteRemainingFiles)
                _cleanupLog.info("remove remaining files");

              deleteRemainingFiles = true;
            }

            if (deleteRemainingFiles)
            {
              _cleanupLog.info("remove " + file.getPath());
              AppLog.info("remove " + file.getPath());
              // The length is read before the delete, so the figure counts what was requested for
              // removal.
              deletedSize += file.length();
              file.delete();
            }

          } catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }

        _cleanupLog.info(String.format("removed %,d bytes", deletedSize));

        // let people know we did something
        if (0 < deletedSize)
          AppLog.info(String.format("removed %,d bytes", deletedSize));

      } catch (Exception ex)
      {
        ex.printStackTrace(System.err);
      }

      long elapsed = System.currentTimeMillis() - start;
      _cleanupLog.info(String.format("cleanup %s took %.1f seconds", _path, elapsed / 1000.0d));

      double availableFlashRemainingInMb = JANOS.getFreeFlash() / MB;
      // Free flash is logged again only when the pass changed it.
      if (availableFlashRemainingInMb != initialAvailableFlashRemainingInMb)
        AppLog.info(String.format("%.2f MB remaining in flash", availableFlashRemainingInMb));

      // An interrupt only cuts the wait short, and the loop has no exit.
      try
      {
        // wait four hours before the next cleanup
        Thread.sleep(14400000L);
      } catch (InterruptedException ex)
      {
      }
    }
  }

}
