package com.bradato.sdk.client.streaming;

import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;

/**
 * One facet of a {@link StreamingQueryResponse}: iterating it reads the facet's buckets as they
 * arrive.
 */
public interface StreamingFacetResponse extends Iterable<FacetBucket> {

  /**
   * @return the facet without its streamed buckets.
   */
  FacetResponse getFacetResponse();
}
