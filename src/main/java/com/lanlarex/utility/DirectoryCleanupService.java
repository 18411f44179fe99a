/*
 * Keeps a directory tree under a size limit and an age limit, both read from the registry. start
 * launches one thread that runs run forever, with one cleanup pass every four hours. Each pass
 * lists every file under the path breadth-first with getFiles and sorts them with
 * FileDateComparer, which the log describes as newest to oldest. It then walks the sorted array
 * adding up file sizes. When the running total passes the size limit, or a file is older than the
 * age cutoff, every file after that one is deleted. The size limit shrinks when free flash falls
 * below 8 MB, and both limits are re-read on each pass.
 */
package com.lanlarex.utility;

import com.lanlarex.sorting.FileDateComparer;
import com.lanlarex.sorting.QuickSort;
import com.integpg.janoslib.io.AppLog;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;
import com.integpg.janoslib.system.RegistryHelper;
import com.integpg.janoslib.text.QuickDateFormat;
import com.integpg.system.JANOS;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DirectoryCleanupService implements Runnable {
    private static final QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("MM/dd/yy");

    /**
     * Doubles, so that dividing a byte count by KB or MB in the log formats gives fractional
     * values; MB is 1,048,576.
     */
    private static final double KB = 1024;
    private static final double MB = KB * KB;

    /**
     * Log shared by the getters and run, named after the application and capped at 64 KB.
     */
    protected final Logger _cleanupLog = FileLog
            .getLog(new LogOptions("/" + Application.getAppName() + "_cleanup.log").setMaxFileSizeInKb(64));

    /**
     * Stays null until start, which uses it to create the thread only once.
     */
    private Thread _thd = null;
    private String _path;

    /**
     * @param path - top level directory to start cleanup at
     */
    public DirectoryCleanupService(String path) {
        _path = path;

        if (!_path.endsWith("/")) {
            _path += "/";
        }

        // Called only so the current limits are logged; the returned values are discarded.
        getMaxDirectorySize();
        getMaxAgeInWeeks();
    }

    /**
     * Only writes the registry; the new value takes effect when run next calls
     * getMaxDirectorySize.
     */
    public void setMaxDirectorySizeInKb(int maxDirectorySizeInKb) {
        String keyName = "AppData/DigitalInputTracker/Cleanup/MaxDirectorySizeInKb";
        JANOS.setRegistryString(keyName, String.valueOf(maxDirectorySizeInKb));
    }

    public int getMaxDirectorySize() {
        String keyName = "AppData/DigitalInputTracker/Cleanup/MaxDirectorySizeInKb";
        // The default is 16 * 1024 KB, that is 16 MB; the result is in bytes, e.g. 16384 KB gives
        // 16,777,216.
        int maxDirectorySizeInKb = RegistryHelper.getRegistryKey(keyName, 16 * 1024);
        int maxDirectorySize = 1024 * maxDirectorySizeInKb;
        _cleanupLog.info(String.format("Max Directory Size for %s: %.2f MB", _path, maxDirectorySize / MB));

        return maxDirectorySize;
    }

    public void setMaxAgeInWeeks(int maxAgeInWeeks) {
        String keyName = "AppData/DigitalInputTracker/Cleanup/MaxAgeInWeeks";
        JANOS.setRegistryString(keyName, String.valueOf(maxAgeInWeeks));
    }

    public int getMaxAgeInWeeks() {
        String keyName = "AppData/DigitalInputTracker/Cleanup/MaxAgeInWeeks";
        // The default is 26 weeks when the key is absent.
        int maxAgeInWeeks = RegistryHelper.getRegistryKey(keyName, 26);
        _cleanupLog.info(String.format("Max File Age in months Size for %s: %d months", _path, maxAgeInWeeks));

        return maxAgeInWeeks;
    }

    public void start() {
        if (null == _thd) {
            _thd = new Thread(this);
            _thd.setName(this.getClass().getName());
            _thd.start();
        }
    }

    /**
     * Loops without end; exceptions inside a pass are printed and the loop moves on to the sleep.
     */
    public void run() {
        AppLog.info(_thd.getName() + " started");

        while (true) {
            long start = System.currentTimeMillis();

            double initialAvailableFlashRemainingInMb = JANOS.getFreeFlash() / MB;
            AppLog.info(String.format("%.2f MB remaining in flash", initialAvailableFlashRemainingInMb));
            int maxDirectorySize = getMaxDirectorySize();
            if (8.0 > initialAvailableFlashRemainingInMb) {
                // The shortfall below 8 MB is taken off the limit, e.g. 5.5 MB free turns a 16 MB
                // limit into 13.5 MB; the compound assignment truncates back to int.
                maxDirectorySize -= (8.0 - initialAvailableFlashRemainingInMb) * MB;
                _cleanupLog.info(String.format("Max Directory Size for %s changed to %.2f MB",
                        _path,
                        maxDirectorySize / MB));
            }

            // get file expiration date in milliseconds - i.e. delete files modified before this date
            long oldestDateTimestamp = System.currentTimeMillis();
            // 604,800,000 ms is one week, so the default 26 weeks puts the cutoff 182 days before
            // now.
            oldestDateTimestamp -= 604800000L * getMaxAgeInWeeks();
            Date oldestDate = new Date(oldestDateTimestamp);
            _cleanupLog.info(String.format("Oldest file expiration date for %s is %s",
                    _path,
                    QUICK_DATE_FORMAT.format(oldestDate)));

            // get array of files from directory
            // sort files by date
            try {
                _cleanupLog.info("get directory listing for " + _path);

                ArrayList<File> files = getFiles(_path);
                _cleanupLog.info(String.format("%d files found in %s",
                        files.size(),
                        _path));

                _cleanupLog.info("sorting files by date.  newest to oldest");

                File[] filesArray = files.toArray(new File[files.size()]);
                QuickSort quickSort = new QuickSort();
                quickSort.sort(filesArray, new FileDateComparer());

                // Measured from the start of the pass, so this includes the directory listing as
                // well as the sort.
                long sortElapsed = System.currentTimeMillis() - start;
                _cleanupLog.info("took " + sortElapsed + " to sort the file array");

                // add up space used by newest files
                // delete files when space or date limits are reached
                long totalSize = 0;
                // Never reset within a pass, so once set, every later file in the array is
                // deleted.
                boolean deleteRemainingFiles = false;
                long deletedSize = 0;
                for (int i = 0; i < filesArray.length; i++) {
                    File file = filesArray[i];
                    try {
                        if (deleteRemainingFiles) {
                            _cleanupLog.info("remove " + file.getPath());
                            AppLog.info("remove " + file.getPath());
                            // The length is read before the delete, while the file still exists.
                            deletedSize += file.length();
                            file.delete();
                            // Spaces out deletions, so removing N files adds at least N/10 seconds
                            // to the pass.
                            Thread.sleep(100);
                        } else {
                            // The current file is added before the checks, so the file that
                            // crosses a limit is itself kept. For example, with a 16 MB limit and
                            // files of 10 MB and 7 MB, the total reaches 17 MB: the 7 MB file
                            // stays and everything after it goes.
                            totalSize += file.length();

                            _cleanupLog.info(String.format("%s modified: %s, size: %.2f KB, %.2f MB", file.getPath(),
                                    QUICK_DATE_FORMAT.format(file.lastModified()),
                                    (file.length()) / KB,
                                    totalSize / MB));

                            // The size check is tested first, so it decides which message is
                            // logged when both limits are hit by the same file.
                            if (maxDirectorySize < totalSize) {
                                if (!deleteRemainingFiles) {
                                    _cleanupLog.info("max file size limit reached.  remove remaining files");
                                }
                                deleteRemainingFiles = true;
                            } else if (file.lastModified() < oldestDate.getTime()) {
                                if (!deleteRemainingFiles) {
                                    _cleanupLog.info("max file age limit reached.  remove remaining files");
                                }
                                deleteRemainingFiles = true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (0 < deletedSize) {
                    _cleanupLog.info(String.format("removed %,d bytes", deletedSize));
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            }

            long elapsed = System.currentTimeMillis() - start;
            _cleanupLog.info(String.format("cleanup %s took %.1f seconds", _path, elapsed / 1000.));

            double availableFlashRemainingInMb = JANOS.getFreeFlash() / MB;
            // Logs free flash again only when the pass changed it.
            if (availableFlashRemainingInMb != initialAvailableFlashRemainingInMb) {
                AppLog.info(String.format("%.2f MB remaining in flash", availableFlashRemainingInMb));
            }

            // sleep for 4 hours
            try {
                // 14,400,000 ms is four hours; an interrupt just starts the next pass early.
                Thread.sleep(14400000L);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Uses directoriesToList as a FIFO queue, so the tree is walked level by level; directories
     * are queued for listing, and only plain files are returned.
     */
    private ArrayList<File> getFiles(String path) {
        ArrayList<File> directoriesToList = new ArrayList<File>();
        ArrayList<File> files = new ArrayList<File>();

        directoriesToList.add(new File(path));
        while (0 < directoriesToList.size()) {
            File directory = directoriesToList.remove(0);
            System.out.println("list directory = " + directory);
            // File.list returns null for a path that is not a readable directory; the loop then
            // throws, and run's outer catch ends that pass.
            String[] fileNames = directory.list();
            for (String fileName : fileNames) {
                String directoryPath = directory.getPath();
                // getPath may or may not end in a slash, so one is added only when missing, to
                // avoid a doubled separator.
                if (!directoryPath.endsWith("/")) {
                    directoryPath += "/";
                }
                File file = new File(directoryPath + fileName);
                if (file.isDirectory()) {
                    directoriesToList.add(file);
                } else {
                    files.add(file);
                }
            }
        }

        return files;
    }
}
