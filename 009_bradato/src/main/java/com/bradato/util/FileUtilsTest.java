/*
 * Exercises FileUtils through JUnit tests that create real files and directories under target/ and
 * the system temp directory, call FileUtils to read, write, rename, move, join paths, count, size,
 * clean up and unzip, then assert on the file system state that results. Most tests build their
 * own fixture with File.createTempFile or FileUtils.createDirectory and remove it with FileUtils
 * delete calls at the end. Two private helpers write TEMP_FILE_CONTENTS into new temp files, and
 * two others assert that a path under a root is a file or a directory.
 */
package com.bradato.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests <code>FileUtils</code>
 *
 */
public class FileUtilsTest
{
  /**
   * Default contents written by the three-argument createTempFile helper; it is 29 characters
   * long.
   */
  private static final String TEMP_FILE_CONTENTS = "the quick brown fox, is quick";

  @Test
  public void readWriteDeleteTest() throws IOException
  {
    final String contents = "the quick brown fox, is quick";
    // The suffix "txt" has no dot, so the name ends in digits followed by txt. File.createTempFile
    // does not create target/surefire, so that directory must already exist.
    File f = File.createTempFile("fileUtilsTest", "txt", new File("target/surefire"));

    FileUtils.writeFile(f, contents);

    String contents2 = FileUtils.readFileAsText(f);

    FileUtils.deleteFile(f);
    // contents2 is already in memory, so deleting first does not affect the comparison and removes
    // the file even if the assert fails.
    Assert.assertEquals(contents, contents2);

    Assert.assertFalse(f.exists());
  }

  // Negative tests:

  @Test
  public void readWriteDeleteNegTest() throws IOException
  {
    final String contents = "the quick brown fox, is quick";
    String nullString = null;

    try
    {
      // An empty suffix and a null suffix are both accepted by File.createTempFile; null yields a
      // ".tmp" name.
      File.createTempFile("fileUtilsTest", "", new File("target/surefire"));
      File.createTempFile("fileUtilsTest", null, new File("target/surefire"));

      // The first call that throws ends the try block, so later calls run only while earlier ones
      // return normally.
      FileUtils.writeFile("", contents);
      FileUtils.writeFile("badFile", contents);
      FileUtils.writeFile(nullString, contents);
      FileUtils.readFileAsText(null);
      FileUtils.readFileAsText(new File("badFile"));
      FileUtils.deleteFile(null);
      FileUtils.deleteFile(new File("badFile")); // not really bad
    }
    catch (FileNotFoundException fnfe)
    {
      // Comparing getClass checks the exact class, so a subclass of FileNotFoundException would
      // fail here.
      Assert.assertEquals(FileNotFoundException.class, fnfe.getClass());
    }
    catch (IOException ioe)
    {
      // Only a plain IOException passes; FileNotFoundException never reaches this clause because
      // the earlier catch takes it.
      Assert.assertEquals(IOException.class, ioe.getClass());
    }
    catch (Exception e)
    {
      // Any non-IO exception, such as one from the null arguments, fails the test.
      Assert.fail("Wrong Exception: " + e.getMessage());
    }
  }

  @Test
  public void renameTest() throws IOException
  {
    // A null suffix makes File.createTempFile use ".tmp", which is why the extension asserted
    // below is "tmp" without the dot.
    File f = File.createTempFile("fileUtilsTest", null, new File("target/surefire"));
    File f2 = File.createTempFile("fileUtilsTest", ".txt", new File("target/surefire"));

    Assert.assertEquals("tmp", FileUtils.getFileExtension(f.getAbsolutePath(), false));
    // Checks that both ways of reading the extension agree for a ".txt" temp file.
    Assert.assertEquals(FileUtils.getFileExtension(f2.getAbsolutePath(), false),
      FileUtils.getFileNameParts(f2.getName())[1]);
    // A name with no dot splits into the whole name and an empty extension.
    final String[] fooparts = FileUtils.getFileNameParts("foo");
    Assert.assertEquals(fooparts[0], "foo");
    Assert.assertEquals(fooparts[1], "");

    // f2 already exists, so this renames onto an existing file; the source must be gone
    // afterwards.
    FileUtils.renameFile(f, f2);
    Assert.assertFalse(f.exists());
    FileUtils.deleteFile(f2);
    Assert.assertFalse(f2.exists());
  }

  @Test
  public void pathJoinTest()
  {
    // Expected strings use the platform separator, so "a","b","c.txt" becomes a/b/c.txt on Unix
    // and a\b\c.txt on Windows.
    String slash = System.getProperty("file.separator");
    String p1 = FileUtils.pathJoin();
    Assert.assertEquals(p1, "");
    String p2 = FileUtils.pathJoin("a", "b", "c.txt");
    Assert.assertEquals(p2, "a" + slash + "b" + slash + "c.txt");

    // A later drive-qualified part replaces what came before, and backslashes become the
    // separator: the result is c:, foo, bar.
    String p3 = FileUtils.pathJoin("c:\\temp", "c:\\foo", "bar");
    Assert.assertEquals(p3, "c:" + slash + "foo" + slash + "bar");

    // A leading "/" is likewise discarded when a drive-qualified part follows.
    String p4 = FileUtils.pathJoin("/", "c:/foo", "bar");
    Assert.assertEquals(p4, "c:" + slash + "foo" + slash + "bar");
  }

  @Test
  public void pathJoinNegTest()
  {
    String slash = System.getProperty("file.separator");

    // An empty middle part is skipped rather than producing a doubled separator.
    String p1 = FileUtils.pathJoin("a", "", "c.txt");
    Assert.assertEquals(p1, "a" + slash + "c.txt");

    // A null part makes the whole join return null.
    String p2 = FileUtils.pathJoin("c:\\temp", "c:\\foo", null);
    Assert.assertNull(p2);
  }

  @Test
  public void createTest() throws IOException
  {
    File testdir = new File("target/surefire");

    // Passes as long as createDirectory returns without throwing for this path.
    FileUtils.createDirectory(testdir);
  }

  @Test
  public void sizeTest() throws IOException
  {
    File testdir3 = new File("target/surefire/test3");
    FileUtils.createDirectory(testdir3);

    // The directory is expected to hold no matching files before the temp file is written.
    int count = FileUtils.countFiles(testdir3, new String[] { ".txt" });
    Assert.assertEquals(count, 0);

    final String contents = "the quick brown fox, is quick";
    File f = File.createTempFile("fileUtilsTest", "txt", testdir3);

    FileUtils.writeFile(f, contents);
    long fsize = FileUtils.size(f);
    // Each of the 29 ASCII characters is written as one byte, so the size is 29.
    Assert.assertEquals(fsize, contents.length());

    String prettyfsize = FileUtils.getPrettySize(f);
    // The pretty form for 29 bytes is "29bytes", with no space.
    Assert.assertEquals(prettyfsize, "" + contents.length() + "bytes");

    long size = FileUtils.size(testdir3);
    // The directory size sums its contents, and the only file in it is the 29-byte one, so it is
    // also 29.
    Assert.assertEquals(size, contents.length());

    FileUtils.deleteDirectoryOrFile(testdir3);
  }

  @Test
  public void testCleanDirectoryIfNoFiles() throws IOException
  {
    File level1 = new File("target/tempdir");
    File level2 = new File("target/tempdir/abc");
    File level3 = new File("target/tempdir/abc/def");
    //create the level3 dir:
    FileUtils.createDirectory(level3);

    //ensure the level1 dir is not remaining at this point:
    boolean cleaned = FileUtils.cleanDirectoryIfNoFiles(level1);
    // A tree holding only empty directories is removed, and the call returns true.
    Assert.assertTrue(cleaned);
    // With null extensions every file is counted, so 0 confirms nothing remains under level1.
    Assert.assertEquals(0, FileUtils.countFiles(level1, (String[]) null));
    //recreate the level3 dir:
    FileUtils.createDirectory(level3);

    //generate 1 file in each level and make sure all directories are not cleaned
    //with a file in each directory:
    createTempFile("aaa", ".txt", level1);
    // File.createTempFile adds random digits, so reusing a prefix never collides with an earlier
    // file.
    createTempFile("bbb", ".txt", level2);
    createTempFile("ccc", ".txt", level3);
    // Counting with null extensions descends into subdirectories: one file at each of the three
    // levels gives 3.
    Assert.assertEquals(3, FileUtils.countFiles(level1, (String[]) null));

    cleaned = FileUtils.cleanDirectoryIfNoFiles(level1);
    // Any file in the tree makes the call return false and leaves every file in place.
    Assert.assertFalse(cleaned);
    Assert.assertEquals(3, FileUtils.countFiles(level1, (String[]) null));

    //delete level1 dir to ensure level3 dir with one stray file will still retain level1 and level2 dirs:
    FileUtils.forceDelete(level1);
    // forceDelete removed the whole tree, so the nested directories are rebuilt before each
    // stray-file case.
    FileUtils.createDirectory(level3);
    createTempFile("ccc", ".txt", level3);
    Assert.assertEquals(1, FileUtils.countFiles(level1, (String[]) null));

    //this should not remove level1 or level2
    FileUtils.cleanDirectoryIfNoFiles(level1);
    // A file at the deepest level keeps its parent directories from being removed.
    Assert.assertEquals(1, FileUtils.countFiles(level1, (String[]) null));

    //delete level1 dir to ensure level2 dir with one stray file will still retain level1 and level2 dirs:
    FileUtils.forceDelete(level1);
    FileUtils.createDirectory(level3);
    createTempFile("bbb", ".txt", level2);
    Assert.assertEquals(1, FileUtils.countFiles(level1, (String[]) null));

    //this should not remove level1
    FileUtils.cleanDirectoryIfNoFiles(level1);
    // A file in the middle level likewise keeps the top level.
    Assert.assertEquals(1, FileUtils.countFiles(level1, (String[]) null));

    //now delete level1 dir to ensure level1 dir with one stray file will still retain level1:
    FileUtils.forceDelete(level1);
    FileUtils.createDirectory(level3);
    createTempFile("aaa", ".txt", level1);

    Assert.assertEquals(1, FileUtils.countFiles(level1, (String[]) null));

    FileUtils.cleanDirectoryIfNoFiles(level1);
    // A file directly in the top level keeps it.
    Assert.assertEquals(1, FileUtils.countFiles(level1, (String[]) null));

    FileUtils.forceDelete(level1);
  }

  private File createTempFile(String name, String ext, File parentDir) throws IOException
  {
    // Delegates with the shared default contents.
    return createTempFile(name, ext, TEMP_FILE_CONTENTS, parentDir);
  }


  private File createTempFile(String name, String ext, String contents, File parentDir) throws IOException
  {
    // The name gets random digits between prefix and suffix, keeping repeated calls unique.
    File f = File.createTempFile(name, ext, parentDir);
    FileUtils.writeFile(f, contents);
    return f;
  }


  @Test
  public void testUnzip() throws IOException
  {
    // The directory has a fixed name under java.io.tmpdir, so each of the three rounds deletes it
    // before the next zip is extracted.
    File destDir = createTempDir("FileUtilsTestTestUnzip");
    File xmlZipFile = new File("src/test/resources/data/xml.zip");

    FileUtils.unzip(xmlZipFile, destDir);

    assertHaveFileAtPath(destDir, "features.xml");
    assertHaveFileAtPath(destDir, "topology-nodes.xml");

    // Clean up
    FileUtils.deleteDirectory(destDir);


    destDir = createTempDir("FileUtilsTestTestUnzip");
    File typesZipFile = new File("src/test/resources/data/types.zip");

    FileUtils.unzip(typesZipFile, destDir);

    assertHaveDirectoryAtPath(destDir, "types");
    assertHaveFileAtPath(destDir, "types/pptexamples.ppt");
    // Covers an entry name containing spaces.
    assertHaveFileAtPath(destDir, "types/QA alfresco testing.docx");
    assertHaveFileAtPath(destDir, "types/qa.doc");

    FileUtils.deleteDirectory(destDir);


    destDir = createTempDir("FileUtilsTestTestUnzip");
    File nestedZipFile = new File("src/test/resources/data/nested.zip");

    FileUtils.unzip(nestedZipFile, destDir);

    // Covers files and directories down to four levels deep.
    assertHaveFileAtPath(destDir, "shallow.txt");
    assertHaveDirectoryAtPath(destDir, "folder1");
    assertHaveDirectoryAtPath(destDir, "folder2");
    assertHaveFileAtPath(destDir, "folder1/randomFile.txt");
    assertHaveDirectoryAtPath(destDir, "folder2/folder3");
    assertHaveFileAtPath(destDir, "folder2/fairlyShallow.txt");
    assertHaveDirectoryAtPath(destDir, "folder2/folder3/folder4");
    assertHaveFileAtPath(destDir, "folder2/folder3/folder4/deep.txt");

    // Clean up
    FileUtils.deleteDirectory(destDir);

  }


  private void assertHaveFileAtPath(File root, String path)
  {
    // Resolves path relative to root, so "a/b" checks a nested location.
    File fileToCheck = new File(root, path);

    Assert.assertTrue("File is missing at path " + fileToCheck.getPath(), fileToCheck.exists());
    Assert.assertTrue("File should be a file, not a directory at path " + fileToCheck.getPath(), fileToCheck.isFile());
  }


  private void assertHaveDirectoryAtPath(File root, String path)
  {
    File dirToCheck = new File(root, path);

    Assert.assertTrue("Directory is missing at path " + dirToCheck.getPath(), dirToCheck.exists());
    Assert.assertTrue("Directory should be a directory, not a file at path " + dirToCheck.getPath(), dirToCheck.isDirectory());
  }


  private File createTempDir(String name) throws IOException
  {
    String sysTempDir = System.getProperty("java.io.tmpdir");
    File sysTempDirFile = new File(sysTempDir, name);

    // Relies on createDirectory returning the directory it created.
    return FileUtils.createDirectory(sysTempDirFile);
  }


  @Test
  public void cleanupAndMove() throws IOException
  {
    File dirFile = new File("target/tmpdir");
    FileUtils.createDirectory(dirFile);

    // Concatenating a File uses its path string, giving target/tmpdir/oneTmp.tmp.
    File oneTmp = new File(dirFile + "/oneTmp.tmp");
    FileUtils.writeStringToFile(oneTmp, "this is the text want to write to the file.");
    final long oneTmpLen = oneTmp.length();

    File twoTmp = new File(dirFile + "/twoTmp.tmp");
    twoTmp.createNewFile(); // leave this zero length

    int numTmp = FileUtils.countFiles(dirFile, new String[] { "tmp" });
    // The zero-length file counts as well, giving 2.
    Assert.assertEquals(2, numTmp);

    File oneDat = new File(dirFile + "/oneDat.dat");
    // oneDat does not exist yet, and File.length reports 0 for a missing file.
    Assert.assertEquals(0, oneDat.length());

    FileUtils.moveFile(oneTmp, oneDat);

    long oneDatLen = oneDat.length();
    // An equal length shows the contents moved intact.
    Assert.assertEquals(oneTmpLen, oneDatLen);

    numTmp = FileUtils.countFiles(dirFile, new String[] { "tmp" });
    Assert.assertEquals(1, numTmp);

    int numDat = FileUtils.countFiles(dirFile, new String[] { "dat" });
    Assert.assertEquals(1, numDat);

    // Clean up any tmp files.
    String[] extensions = {"tmp"};
    // Removes the remaining twoTmp; the asserts below show the dat file is untouched.
    FileUtils.cleanup(dirFile, extensions, 0);

    // Now no tmp files
    numTmp = FileUtils.countFiles(dirFile, new String[] { "tmp" });
    Assert.assertEquals(0, numTmp);
    // But still have the dat file
    numDat = FileUtils.countFiles(dirFile, new String[] { "dat" });
    Assert.assertEquals(1, numDat);

    FileUtils.deleteDirectory(dirFile);
  }


  @Test
  public void moveExistingFile() throws IOException
  {
    File dirFile = new File("target/tmpdir");
    FileUtils.createDirectory(dirFile);

    File oneTmp = new File(dirFile + "/oneTmp.tmp");
    FileUtils.writeStringToFile(oneTmp, "this is the text want to write to the file.");
    final long oneTmpLen = oneTmp.length();

    File twoTmp = new File(dirFile + "/twoTmp.tmp");
    twoTmp.createNewFile(); // leave this zero length

    int numTmp = FileUtils.countFiles(dirFile, new String[] { "tmp" });
    Assert.assertEquals(2, numTmp);

    File oneDat = new File(dirFile + "/oneDat.dat");

    FileUtils.renameFile(oneTmp, oneDat);

    long oneDatLen = oneDat.length();
    Assert.assertEquals(oneTmpLen, oneDatLen);

    // Now rename twoTmp to oneDat over the existing file.
    FileUtils.renameFile(twoTmp, oneDat);
    oneDatLen = oneDat.length();

    numTmp = FileUtils.countFiles(dirFile, new String[] { "tmp" });
    Assert.assertEquals(0, numTmp);

    int numDat = FileUtils.countFiles(dirFile, new String[] { "dat" });
    // Renaming over an existing file replaces it, so there is still exactly one dat file.
    Assert.assertEquals(1, numDat);

    // Clean up any tmp files.
    String[] extensions = {"tmp"};
    FileUtils.cleanup(dirFile, extensions, 0);

    // Now no tmp files
    numTmp = FileUtils.countFiles(dirFile, new String[] { "tmp" });
    Assert.assertEquals(0, numTmp);
    // But still have the dat file
    numDat = FileUtils.countFiles(dirFile, new String[] { "dat" });
    Assert.assertEquals(1, numDat);

    FileUtils.deleteDirectory(dirFile);
  }

}
