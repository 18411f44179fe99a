/*
 * Runs one round of DirectoryCleanupService or DirectoryCleanupServiceBySize on a folder under
 * /temp/cleanup-test. Each folder holds 1 KB files, some in subfolders, backdated with
 * setLastModified. After starting the service, a test waits for that folder's "took" line,
 * appended to /utility_cleanup.log past the length recorded beforehand, then checks which files
 * remain and, where asserted, the bytes reported as removed.
 */
package com.lanlarex.utility;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One cleanup round of each service on a folder of its own. Files are made out of date order, so
 * only a newest-first sort deletes the right ones.
 */
class DirectoryCleanupServiceTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final File CLEANUP_LOG = new File("/utility_cleanup.log");

    @AfterAll
    static void restoreLimits() {
        // Runs once after all tests and sets a service on /temp to 16 * 1024 KB and 26 weeks, the
        // same limits the by-age test gives its own folder.
        DirectoryCleanupService service = new DirectoryCleanupService("/temp");
        service.setMaxDirectorySizeInKb(16 * 1024);
        service.setMaxAgeInWeeks(26);
    }

    /**
     * Makes a 1 KB file aged by the given days in the folder; returns it.
     */
    private static File file(File folder, String name, long ageInDays) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // 1024 NUL characters turned into 'x' make exactly 1024 UTF-8 bytes, so each file counts
        // as 1 KB toward a size limit.
        TestUnit.write(file, new String(new char[1024]).replace('\0', 'x'));
        // Backdates by ageInDays * DAY milliseconds; the services order files by this modification
        // time.
        file.setLastModified(System.currentTimeMillis() - ageInDays * DAY);
        return file;
    }

    private static File folder(String name) {
        TestUnit.prepare();
        File folder = new File("/temp/cleanup-test/" + name);
        // Empties only the folder's direct entries, so a round sees just the files the test then
        // makes.
        for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
            file.delete();
        }
        return folder;
    }

    private static void awaitRound(File folder, long logged, File... deleted) throws Exception {
        // Only this folder's round logs its path followed by "/ took"; readSince returns the whole
        // log if it has shrunk since the length was recorded.
        assertTrue(TestUnit.waitFor(() -> TestUnit.readSince(CLEANUP_LOG, logged).contains("cleanup " + folder.getPath() + "/ took"), 20000));
        for (File file : deleted) {
            assertTrue(!file.exists(), file + " is deleted");
        }
    }

    @Test
    void deletesTheFilesPastTheOneThatPassesTheAgeLimit() throws Exception {
        File folder = folder("by-age");
        File older = file(new File(folder, "by-weeks"), "a", 52 * 7);
        File kept = file(folder, "b", 1);
        File tripping = file(folder, "c", 30 * 7);
        File old = file(new File(folder, "by-days"), "d", 40 * 7);
        File newest = file(folder, "e", 0);
        File recent = file(new File(folder, "by-days"), "f", 10 * 7);
        long logged = CLEANUP_LOG.length();

        // Newest first: e (0 days), b (1), f (70), c (210, past 26 weeks and the first to pass the
        // limit), d (280), a (364). c is kept, and d and a after it are deleted, 2 × 1024 = 2,048
        // bytes.
        DirectoryCleanupService service = new DirectoryCleanupService(folder.getPath());
        service.setMaxDirectorySizeInKb(16 * 1024);
        service.setMaxAgeInWeeks(26);
        service.start();

        awaitRound(folder, logged, older, old);
        assertTrue(kept.exists() && tripping.exists() && newest.exists() && recent.exists());
        assertTrue(TestUnit.readSince(CLEANUP_LOG, logged).contains("removed 2,048 bytes"));
    }

    @Test
    void keepsTheNewestFilesUpToTheOneThatPassesTheSizeLimit() throws Exception {
        File folder = folder("by-size");
        File oldest = file(folder, "a", 5);
        File second = file(folder, "b", 2);
        File third = file(new File(folder, "sub"), "c", 3);
        File newest = file(folder, "d", 1);
        File older = file(folder, "e", 4);
        long logged = CLEANUP_LOG.length();

        // Newest first: d (1 day, 1 KB total), b (2 days, 2 KB), c (3 days, 3 KB, the first past 2
        // KB), e (4 days), a (5 days); e and a are deleted.
        DirectoryCleanupService service = new DirectoryCleanupService(folder.getPath());
        service.setMaxDirectorySizeInKb(2);
        service.setMaxAgeInWeeks(26);
        service.start();

        // the third newest brings the total past 2 KB and is kept
        awaitRound(folder, logged, older, oldest);
        assertTrue(newest.exists() && second.exists() && third.exists());
    }

    @Test
    void bySizeDeletesFromTheFileThatPassesTheLimit() throws Exception {
        File folder = folder("one-folder");
        File second = file(folder, "a", 2);
        File oldest = file(folder, "b", 3);
        File newest = file(folder, "c", 1);
        long logged = CLEANUP_LOG.length();

        // Newest first: c (1 KB), a (2 KB, not past the limit), b (3 KB, past it). Unlike the
        // combined service, this one deletes the file that passes the limit, so b goes and 1,024
        // bytes are removed.
        new DirectoryCleanupServiceBySize(folder.getPath(), 2).start();

        awaitRound(folder, logged, oldest);
        assertTrue(newest.exists() && second.exists());
        assertTrue(TestUnit.readSince(CLEANUP_LOG, logged).contains("removed 1,024 bytes"));
    }
}
