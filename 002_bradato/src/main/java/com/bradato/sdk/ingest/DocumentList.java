package com.bradato.sdk.ingest;

import com.bradato.sdk.esb.AbstractPlatformMessage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A platform message that carries documents to ingest.
 */
public class DocumentList extends AbstractPlatformMessage implements Iterable<IngestDocument> {
  private static final long serialVersionUID = 1L;

  /**
   * Documents keep the order they were added in, and duplicates are kept.
   */
  private ArrayList<IngestDocument> documents = new ArrayList<IngestDocument>();

  public void add(IngestDocument document) {
    documents.add(document);
  }

  public int size() {
    return documents.size();
  }

  @Override
  public Iterator<IngestDocument> iterator() {
    return documents.iterator();
  }

  /**
   * @return a copy with its own list of the same documents
   */
  @Override
  @SuppressWarnings("unchecked")
  public DocumentList clone() {
    DocumentList clone = (DocumentList) super.clone();
    // Only the list is new. The documents themselves are shared, so a change to one document shows
    // in both lists.
    clone.documents = (ArrayList<IngestDocument>) documents.clone();
    return clone;
  }
}
