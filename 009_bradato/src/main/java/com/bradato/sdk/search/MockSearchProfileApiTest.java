/*
 * Exercises the SearchProfileApi contract through the instance that api() returns, so a subclass
 * can override that factory to run the same checks on another implementation. The tests check
 * which calls throw IllegalArgumentException or IllegalStateException for null, missing and
 * duplicate input, that edits advance modified times, that listings come back in order, and how
 * compile and publish move the compiled and published flags. Each test builds its own store, so
 * none depends on another's state.
 */
package com.bradato.sdk.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link MockSearchProfileApi} and other implementations of the {@link SearchProfileApi} interface.
 */
public class MockSearchProfileApiTest {

    /**
     * Called once at the start of each test; with the mock, each call yields an empty store.
     */
    public SearchProfileApi api() {
        return new MockSearchProfileApi();
    }

    @Test
    public void testModifiedTime() throws Exception {
        SearchProfileApi api = api();

        // setup a profile with a frame
        api.createSearchProfile(new SearchProfile("test"));
        api.createQueryFrame("test", new QueryFrame("frame"));

        // The mock returns a clone, so f1 keeps its first timestamp after the later update and can
        // be compared with f2.
        QueryFrame f1 = api.getQueryFrame("test", "frame");
        Assert.assertNotNull(f1);
        Assert.assertNotNull(f1.getLastModified());

        SearchProfile profile = api.getSearchProfile("test");
        Assert.assertNotNull(profile);
        Assert.assertNotNull(f1.getLastModified());
        Assert.assertNotNull(profile.getLastModified());

        // sleep long enough for the modified times to be distinct
        Thread.sleep(100);

        // change a frame
        api.updateQueryFrame("test", new QueryFrame("frame"));

        QueryFrame f2 = api.getQueryFrame("test", "frame");
        Assert.assertNotNull(f2);
        // The update stores a fresh clone stamped with the current time; the 100 ms pause makes
        // that stamp strictly later than the creation stamp.
        Assert.assertTrue(f2.getLastModified().getTime() > f1.getLastModified().getTime());

        profile = api.getSearchProfile("test");
        Assert.assertNotNull(profile);
        Assert.assertNotNull(f1.getLastModified());
        Assert.assertNotNull(profile.getLastModified());
    }

    @Test
    public void testCreate() throws Exception {
        SearchProfileApi api = api();

        api.createSearchProfile(new SearchProfile("test"));

        try {
            // A null frame is rejected with IllegalArgumentException, distinct from the
            // IllegalStateException used for missing or duplicate names.
            api.createQueryFrame("test", null);
            Assert.fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
        }

        api.createQueryFrame("test", new QueryFrame("frame"));
        Assert.assertNotNull(api.getQueryFrame("test", "frame"));

        try {
            // Creating a frame whose name already exists fails instead of overwriting it;
            // updateQueryFrame is the call that replaces.
            api.createQueryFrame("test", new QueryFrame("frame"));
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void testCreateSearchProfile() throws Exception {
        SearchProfileApi api = api();
        api.createSearchProfile(new SearchProfile("test"));
        try {
            api.createSearchProfile(new SearchProfile("test"));
            Assert.fail("Expected double create to fail");
        } catch (IllegalStateException ex) {}

        Assert.assertNotNull(api.getSearchProfile("test"));

        api.deleteSearchProfile("test");
        // Looking up a deleted profile returns null rather than throwing.
        Assert.assertNull(api.getSearchProfile("test"));

        try {
            // Deleting an absent profile throws, unlike getSearchProfile, which just returns null.
            api.deleteSearchProfile("test");
            Assert.fail("Expected double delete to fail");
        } catch (IllegalStateException ex) {}
    }

    @Test
    public void testDelete() throws Exception {
        SearchProfileApi api = api();

        try {
            // No profile exists yet, so this checks that a missing profile is reported with
            // IllegalStateException, just like a missing frame.
            api.deleteQueryFrame("test", "frame");
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }
        api.createSearchProfile(new SearchProfile("test"));

        try {
            api.deleteQueryFrame("test", "frame");
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }

        api.createQueryFrame("test", new QueryFrame("frame"));

        Assert.assertNotNull(api.getQueryFrame("test", "frame"));

        api.deleteQueryFrame("test", "frame");

        Assert.assertNull(api.getQueryFrame("test", "frame"));

        try {
            api.deleteQueryFrame("test", "frame");
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }

        // try to publish when not compiled
        try {
            // In the mock the profile started at version 1, adding the frame made 2 and deleting
            // it made 3, but nothing has been compiled, so lastCompiled and lastPublished are both
            // 0 and publish throws.
            api.publishSearchProfile("test");
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {}

        // compile, publish and check
        api.compileSearchProfile("test");
        Assert.assertNotNull(api.getSearchProfile("test"));

        // The compile above recorded version 3, which differs from the last published 0, so this
        // publish succeeds.
        api.publishSearchProfile("test");
        Assert.assertNotNull(api.getSearchProfile("test"));

        // delete
        api.deleteSearchProfile("test");
        Assert.assertNull(api.getSearchProfile("test"));
    }

    @Test
    public void testPublishNewProfile() throws Exception {
        SearchProfileApi api = api();

        // A profile compiled once, with no change since it was created, can be published.
        api.createSearchProfile(new SearchProfile("test"));
        api.compileSearchProfile("test");
        api.publishSearchProfile("test");
        // With no frames, nothing in publish clears the published flag, so it reads true.
        Assert.assertTrue(api.getSearchProfile("test").isPublished());
    }

    @Test
    public void testUpdate() throws Exception {
        SearchProfileApi api = api();

        try {
            // An unknown profile is an IllegalStateException here, not IllegalArgumentException,
            // because the name itself is present.
            api.updateQueryFrame("test", new QueryFrame("frame"));
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }

        api.createSearchProfile(new SearchProfile("test"));

        try {
            // The profile exists but the frame does not; update does not create a missing frame.
            api.updateQueryFrame("test", new QueryFrame("frame"));
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }

        api.createQueryFrame("test", new QueryFrame("frame"));

        Assert.assertNotNull(api.getQueryFrame("test", "frame"));

        QueryFrame update = new QueryFrame("frame");
        update.setParents(new String[]{"testparent"});
        api.updateQueryFrame("test", update);

        api.getQueryFrame("test", "frame");

        Assert.assertEquals(Arrays.asList("testparent"), update.getParents());
    }

    @Test
    public void testList() throws Exception {
        SearchProfileApi api = api();

        // setup with two profiles and one frame each
        api.createSearchProfile(new SearchProfile("test1"));
        api.createQueryFrame("test1", new QueryFrame("frame"));

        api.createSearchProfile(new SearchProfile("test2"));
        api.createQueryFrame("test2", new QueryFrame("frame"));

        // Both profile listings are expected in the exact order test1, test2.
        assertEquals(api.getSearchProfileNames(), "test1", "test2");

        List<String> actual = new ArrayList<>();
        for (SearchProfile p : api.getSearchProfiles()) {
            actual.add(p.getName());
        }
        assertEquals(actual, "test1", "test2");

        // add another frame
        api.createQueryFrame("test2", new QueryFrame("frame2"));

        // check the frame lists
        assertEquals(getQueryFrameNames(api, "test1"), "frame");
        // Each profile lists only its own frames, in the order frame, frame2.
        assertEquals(getQueryFrameNames(api, "test2"), "frame", "frame2");
    }

    /**
     * Keeps the order that getQueryFrames returns, so callers can assert on order as well as
     * content.
     */
    protected static List<String> getQueryFrameNames(SearchProfileApi api, String searchProfile) throws Exception {
        List<String> names = new ArrayList<>();
        for (QueryFrame frame : api.getQueryFrames(searchProfile)) {
            names.add(frame.getName());
        }
        return names;
    }

    /**
     * Compares the lists in order, so the right names in another order fail; actual comes first
     * here, the reverse of JUnit's own argument order.
     */
    protected static void assertEquals(List<String> actual, String... expected) {
        Assert.assertEquals(Arrays.asList(expected), actual);
    }

    @Test
    public void testCompile() throws Exception {
        SearchProfileApi api = api();

        try {
            // Compiling an unknown profile throws rather than being ignored.
            api.compileSearchProfile("test");
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }

        try {
            api.compileSearchProfile("test");
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
        }

        api.createSearchProfile(new SearchProfile("test"));
        api.createQueryFrame("test", new QueryFrame("frame"));

        QueryFrame f = api.getQueryFrame("test", "frame");
        SearchProfile p = api.getSearchProfile("test");
        // The new profile reads as not compiled and not published because adding the frame touched
        // it.
        Assert.assertFalse(p.isCompiled());
        Assert.assertFalse(p.isPublished());

        Assert.assertFalse(f.isCompiled());
        Assert.assertFalse(f.isPublished());

        Assert.assertNotNull(p.getLastModified());
        // Neither compile nor publish has run, so both dates are still null.
        Assert.assertNull(p.getLastCompiled());
        Assert.assertNull(p.getLastPublished());

        // compile
        api.compileSearchProfile("test");
        f = api.getQueryFrame("test", "frame");
        p = api.getSearchProfile("test");

        Assert.assertTrue(p.isCompiled());
        Assert.assertFalse(p.isPublished());
        Assert.assertTrue(f.isCompiled());
        Assert.assertFalse(f.isPublished());
        Assert.assertNotNull(p.getLastModified());
        Assert.assertNotNull(p.getLastCompiled());
        Assert.assertNull(p.getLastPublished());

        // update will invalidate compiled state
        api.updateQueryFrame("test", new QueryFrame("frame"));

        // publish
        api.publishSearchProfile("test");
        f = api.getQueryFrame("test", "frame");
        p = api.getSearchProfile("test");

        // Adding the frame made version 2, compile recorded 2, and the update made 3 and cleared
        // the flags. Publish sees lastCompiled 2 differ from lastPublished 0 and goes ahead,
        // setting the date, but the uncompiled frame resets the profile's published flag, so every
        // flag below is false.
        Assert.assertFalse(p.isCompiled());
        Assert.assertFalse(p.isPublished());
        Assert.assertFalse(f.isCompiled());
        Assert.assertFalse(f.isPublished());

        Assert.assertNotNull(p.getLastModified());
        Assert.assertNotNull(p.getLastCompiled());
        // The last-published date is set even though the flags read unpublished.
        Assert.assertNotNull(p.getLastPublished());

        // now compile & publish again
        api.compileSearchProfile("test");
        f = api.getQueryFrame("test", "frame");
        p = api.getSearchProfile("test");

        // Compiling again records version 3 and marks the profile and frame compiled, while
        // published stays false until the next publish.
        Assert.assertTrue(p.isCompiled());
        Assert.assertFalse(p.isPublished());
        Assert.assertTrue(f.isCompiled());
        Assert.assertFalse(f.isPublished());

        api.publishSearchProfile("test");
        f = api.getQueryFrame("test", "frame");
        p = api.getSearchProfile("test");

        // lastCompiled 3 differs from lastPublished 2, so publish runs, and since the frame is now
        // compiled all four flags end true.
        Assert.assertTrue(p.isCompiled());
        Assert.assertTrue(p.isPublished());
        Assert.assertTrue(f.isCompiled());
        Assert.assertTrue(f.isPublished());
    }
}
