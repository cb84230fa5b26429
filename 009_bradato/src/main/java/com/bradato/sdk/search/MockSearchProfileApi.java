/*
 * Keeps search profiles and their query frames in memory, keyed by profile name and then by frame
 * name, and answers the SearchProfileApi calls from those maps. Inputs are cloned before they are
 * stored, and single profiles and frames are cloned when returned, so callers cannot change stored
 * state through the objects they pass in or get back. Each successful create, update or delete
 * raises a store-wide revision, while compile and publish leave it alone. Each stored profile
 * keeps a version number that edits advance, and compile and publish compare counters derived from
 * it to decide whether publishing is allowed.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ExternalizableStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Mock implementation of {@link SearchProfileApi} for use in other tests.
 * <p>
 * All synchronized methods are thread safe. {@link #process}, {@link #exportStore}, {@link #importStore} and
 * {@link #exportSearchProfile} are unsupported.
 */
public class MockSearchProfileApi implements SearchProfileApi {
    /**
     * Maps profile name to its stored entry; it is only touched inside the synchronized methods,
     * so the instance lock guards it.
     */
    private Map<String, Profile> profiles = new HashMap<>();
    /**
     * Raised once per successful create, update or delete of a profile or frame; failing calls
     * throw before reaching the increment, so the value counts only applied changes.
     */
    private AtomicLong revision = new AtomicLong(0);

    /**
     * Not synchronized: it reads the atomic counter directly, so it can be polled without waiting
     * on the store lock.
     */
    public long getStoreRevision() {
        return revision.get();
    }

    /**
     * One profile's stored state: a private clone of the SearchProfile, its frames by name, and
     * three counters. version starts at 1 and each edit raises it; lastCompiled holds the version
     * seen by the latest compile, and lastPublished the lastCompiled value taken by the latest
     * publish, both 0 until those run.
     */
    private static class Profile {
        private final Map<String, QueryFrame> frames = new HashMap<>();
        private SearchProfile profile;
        private int lastCompiled = 0;
        private int lastPublished = 0;

        private int version = 1;

        public Profile(SearchProfile profile) {
            this.profile = profile.clone();
        }

        /**
         * Every edit ends here: it clears the compiled and published flags, stamps the
         * modification time and advances version, so the next compile records a new value.
         */
        private void touch(long now) {
            profile.setCompiled(false);
            profile.setPublished(false);
            profile.setLastModified(new Date(now));
            version++;
        }

        /**
         * Stores a clone with its flags cleared, and passes the same now to touch so the frame and
         * the profile get identical modified times. It replaces any frame of the same name, so the
         * create and update callers check presence first.
         */
        private void put(QueryFrame frame) {
            long now = System.currentTimeMillis();
            QueryFrame clone = frame.clone();
            clone.setCompiled(false);
            clone.setPublished(false);
            clone.setLastModified(new Date(now));
            frames.put(frame.getName(), clone);
            touch(now);
        }

        /**
         * Even removing an absent name counts as an edit here; deleteQueryFrame checks presence
         * before calling.
         */
        private void remove(String frame) {
            frames.remove(frame);
            touch(System.currentTimeMillis());
        }

        /**
         * Swaps in a clone of the new profile but carries over the old last-compiled and
         * last-published dates, then touches it, so an update always leaves the profile uncompiled
         * and unpublished; the frames map is kept as it is.
         */
        public void update(SearchProfile profile) {
            SearchProfile clone = profile.clone();
            clone.setLastPublished(this.profile.getLastPublished());
            clone.setLastCompiled(this.profile.getLastCompiled());

            this.profile = clone;
            touch(System.currentTimeMillis());
        }

        public void compile() {
            // Records which version was compiled so publish can compare it with lastPublished.
            // Compiling a fresh profile that has never been changed records 1, which publish
            // treats as compiled.
            lastCompiled = version;
            profile.setCompiled(true);
            profile.setLastCompiled(new Date());

            // Publish later reads these frame flags, and put clears them again for any frame
            // edited after this compile.
            for (QueryFrame frame : frames.values()) {
                frame.setCompiled(true);
            }
        }

        /**
         * Publish is refused only when no compile ran since the last publish; it does not compare
         * lastCompiled with version. Trace: create (version 1), add a frame (2), compile
         * (lastCompiled 2), update the frame (3), publish: 0 differs from 2, so it proceeds and
         * lastPublished becomes 2.
         */
        public void publish() {
            if (lastPublished == lastCompiled) {
                throw new IllegalStateException("search profile not compiled");
            }
            lastPublished = lastCompiled;
            profile.setPublished(true);
            profile.setLastPublished(new Date());

            // A frame left uncompiled by a later edit resets the profile's published flag,
            // although lastPublished and its date have already advanced; in the trace above the
            // profile ends unpublished with a non-null last-published date. With no frames the
            // profile stays published.
            for (QueryFrame frame : frames.values()) {
                if (frame.isCompiled()) {
                    frame.setPublished(true);
                }
                else {
                    profile.setPublished(false);
                }
            }
        }
    }

    @Override
    synchronized
    public com.bradato.sdk.search.QueryFrame getQueryFrame(String searchProfile, String name) throws BradatoException {
        // Returns null instead of throwing when the profile or the frame is missing; the name
        // skips resolveSearchProfile, so a null name just finds no entry.
        Profile p = profiles.get(searchProfile);
        if (p != null) {
            QueryFrame frame = p.frames.get(name);
            return frame != null ? frame.clone() : null;
        }
        return null;
    }

    /**
     * Shared name check for the mutating calls: it returns the name unchanged, or throws
     * IllegalArgumentException when it is null.
     */
    private String resolveSearchProfile(String name) {
        if (name != null) {
            return name;
        } else {
            throw new IllegalArgumentException("Search profile must not be null");
        }
    }

    @Override
    synchronized
    public void createSearchProfile(com.bradato.sdk.search.SearchProfile profile) {
        // A null profile, a null name and a duplicate name each throw before anything is stored,
        // so the revision moves only when an entry is added.
        if (profile != null) {
            String name = resolveSearchProfile(profile.getName());
            if (!profiles.containsKey(name)) {
                profiles.put(name, new Profile(profile));
                revision.incrementAndGet();
            } else {
                throw new IllegalStateException("Search profile '" + name + "' already exists");
            }
        } else {
            throw new IllegalArgumentException("Search profile cannot be null");
        }
    }

    /**
     * Only the SearchProfile object is replaced, through Profile.update; the frames and the
     * compile and publish counters stay.
     */
    synchronized public void updateSearchProfile(SearchProfile profile) {
        if (profile != null) {
            String name = resolveSearchProfile(profile.getName());
            Profile existing = profiles.get(name);
            if (existing != null) {
                existing.update(profile);
                revision.incrementAndGet();
            }
            else {
                throw new IllegalStateException("Search profile '" + name + "' does not exist");
            }
        } else {
            throw new IllegalArgumentException("Search profile cannot be null");
        }
    }

    @Override
    synchronized
    public void deleteSearchProfile(String name) {
        // remove returns null when the name is absent, so the lookup and the removal happen in one
        // step; the message quotes the name as passed.
        if (profiles.remove(resolveSearchProfile(name)) == null)
            throw new IllegalStateException("Search profile '" + name + "' does not exist");
        revision.incrementAndGet();
    }

    @Override
    synchronized
    public void createQueryFrame(String searchProfile, com.bradato.sdk.search.QueryFrame frame) throws BradatoException {
        // The null-frame check runs before the profile lookup, so a null frame gives
        // IllegalArgumentException even for an unknown profile.
        if (frame != null) {
            searchProfile = resolveSearchProfile(searchProfile);
            Profile p = profiles.get(searchProfile);
            if (p != null) {
                if (!p.frames.containsKey(frame.getName())) {
                    p.put(frame);
                    revision.incrementAndGet();
                } else {
                    throw new IllegalStateException("Query frame already exists: " + searchProfile + "." + frame.getName());
                }
            } else {
                throw new IllegalStateException("Search profile '" + searchProfile + "' does not exist");
            }
        } else {
            throw new IllegalArgumentException("frame must not be null");
        }
    }

    @Override
    synchronized
    public void updateQueryFrame(String searchProfile, com.bradato.sdk.search.QueryFrame frame) throws BradatoException {
        if (frame != null) {
            searchProfile = resolveSearchProfile(searchProfile);
            Profile p = profiles.get(searchProfile);
            if (p != null) {
                // The frame must already exist; put then replaces it whole and clears its compiled
                // and published flags.
                if (p.frames.containsKey(frame.getName())) {
                    p.put(frame);
                    revision.incrementAndGet();
                }
                else {
                    throw new IllegalStateException("Query frame does not exist: " + searchProfile + "." + frame.getName());
                }
            } else {
                throw new IllegalStateException("Search profile '" + searchProfile + "' does not exist");
            }
        } else {
            throw new IllegalArgumentException("frame must not be null");
        }
    }

    @Override
    synchronized
    public void deleteQueryFrame(String searchProfile, String name) throws BradatoException {
        // A missing profile and a missing frame both end in the same IllegalStateException about
        // the frame, and the name is not resolved, so null finds nothing.
        Profile p = profiles.get(searchProfile);
        if (p != null && p.frames.containsKey(name)) {
            p.remove(name);
            revision.incrementAndGet();
        }
        else {
            throw new IllegalStateException("Query frame does not exist: " + searchProfile + "." + name);
        }
    }

    @Override
    synchronized
    public com.bradato.sdk.search.SearchProfile getSearchProfile(String searchProfile) throws BradatoException {
        Profile p = profiles.get(searchProfile);
        // Returns null for an unknown profile rather than throwing.
        return p != null ? p.profile.clone() : null;
    }

    @Override
    synchronized
    public List<com.bradato.sdk.search.SearchProfile> getSearchProfiles() throws BradatoException {
        List<com.bradato.sdk.search.SearchProfile> output = new ArrayList<>(profiles.size());

        for (Profile p : profiles.values()) {
            output.add(p.profile.clone());
        }

        // Sorted by SearchProfile's natural ordering, so the result does not depend on HashMap
        // iteration order.
        Collections.sort(output);

        return output;
    }

    @Override
    synchronized
    public List<com.bradato.sdk.search.QueryFrame> getQueryFrames(String searchProfile) throws BradatoException {
        Profile p = profiles.get(searchProfile);

        if (p != null) {
            // An unknown profile yields an empty list rather than an exception.
            List<com.bradato.sdk.search.QueryFrame> frames = new ArrayList<>(p.frames.values());

            Collections.sort(frames);

            return frames;
        }
        return new ArrayList<>();
    }

    @Override
    synchronized
    public void compileSearchProfile(String searchProfile) throws BradatoException {
        // Unlike the getters, compile and publish throw for unknown profiles; neither one changes
        // the store revision.
        Profile p = profiles.get(searchProfile);
        if (p != null) {
            p.compile();
        }
        else {
            throw new IllegalStateException("Search profile '" + searchProfile + "' does not exist");
        }
    }

    @Override
    synchronized
    public void publishSearchProfile(String searchProfile) throws BradatoException {
        Profile p = profiles.get(searchProfile);
        if (p != null) {
            p.publish();
        }
        else {
            throw new IllegalStateException("Search profile '" + searchProfile + "' does not exist");
        }
    }

    public QueryFrameResult process(QueryRequest request, String query, String workflow) throws BradatoException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException
     *      always.
     */
    public long exportStore(OutputStream out, Long ifModifiedSince) throws BradatoException {
        throw new UnsupportedOperationException(
                "mock implementation does not support exportStore"
        );
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException
     *      always.
     */
    public void importStore(
            InputStream input, Long ifUnmodifiedSince, ExternalizableStore.ImportOption... options
    ) throws BradatoException {
        throw new UnsupportedOperationException("mock implementation does not importStore");
    }

    /**
     * Not supported.
     */
    public void exportSearchProfile(String name, OutputStream output) throws BradatoException {
        throw new UnsupportedOperationException("mock implementation does not support exportSearchProfile");
    }
}
