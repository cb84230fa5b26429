package com.bradato.special;

import com.bradato.util.FileUtils;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

public class FileUtilsOsSpecificTest {
    @Test
    public void testRenameAcrossDevices_PLAT_10311() throws Exception {
        // Renames between two different drives, so this is only meaningful on Windows.
        File src = new File("c:/foo.txt");
        File dest = new File("h:/bar.txt");
        // Deleting the destination first makes sure the later read sees only what the rename moved
        // there, not a file left from an earlier run.
        FileUtils.deleteFile(dest);
        FileUtils.writeFile(src, "hi there");

        FileUtils.renameFile(src, dest);

        Assert.assertEquals("hi there", FileUtils.readFileAsText(dest));

    }

}
