package com.bradato.sdk.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * The documents of a search response: one page of the results, where the page starts in the
 * results (its offset) and how many documents the search found in all.
 */
public class SearchDocumentList implements Iterable<SearchDocument>, Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<SearchDocument> documents = new ArrayList<>();
    /**
     * Nothing here ties these two values to size(). For example, the third page of 10 has offset
     * 20, at most 10 documents, and could have numberFound 95.
     */
    private long numberFound = 0;
    private long offset = 0;

    public void add(SearchDocument document) {
        documents.add(document);
    }

    public SearchDocument get(int index) {
        return documents.get(index);
    }

    /** The number of documents on this page. */
    public int size() {
        return documents.size();
    }

    public void clear() {
        // Only the page is emptied. numberFound and offset keep their values.
        documents.clear();
    }

    @Override
    public Iterator<SearchDocument> iterator() {
        return documents.iterator();
    }

    /**
     * @return the first document with the id, or null when there is none
     */
    public SearchDocument getDocument(String id) {
        // This is a linear scan that returns the first match. A null id matches a document whose
        // id is null, and null entries are skipped.
        for (SearchDocument document : documents) {
            if (document != null && Objects.equals(id, document.getId())) {
                return document;
            }
        }
        return null;
    }

    /** The number of documents the search found, on every page. */
    public long getNumberFound() {
        return numberFound;
    }

    public void setNumberFound(long value) {
        numberFound = value;
    }

    /** The position of this page's first document in the results, from 0. */
    public long getOffset() {
        return offset;
    }

    public void setOffset(long value) {
        offset = value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(documents, numberFound, offset);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SearchDocumentList) {
            SearchDocumentList o = (SearchDocumentList) other;
            // The documents must be equal in the same order.
            return documents.equals(o.documents) && numberFound == o.numberFound && offset == o.offset;
        }
        return false;
    }

    @Override
    public String toString() {
        return "SearchDocumentList [numberFound=" + numberFound + ", offset=" + offset + ", documents=" + documents + "]";
    }
}
