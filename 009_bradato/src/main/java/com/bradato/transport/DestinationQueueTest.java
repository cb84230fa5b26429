/*
 * Checks the ordering rules of DestinationQueue by building small queues of relative URIs,
 * changing them, and then comparing the result by size, by the first element, by equality or by
 * toString. Each test creates its own queues, so nothing carries over between tests, and the empty
 * setUp and tearDown hooks add nothing. The expected toString values list the URIs in queue order
 * followed by a ri=f suffix, and none of the queues compared that way had setRouteImmediately
 * called.
 */
package com.bradato.transport;

import java.net.URI;
import java.net.URISyntaxException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DestinationQueueTest {

  @Before
  public void setUp() throws Exception {
  }

  @After
  public void tearDown() throws Exception {
  }
  
  @Test
  public void testAppend() throws URISyntaxException {
    URI uri1 = new URI("uri-dest1");
    URI uri2 = new URI("uri-dest2");
    URI uri3 = new URI("uri-dest3");
    DestinationQueue destQueue = new DestinationQueue();
    // The array holds four entries but the expected size is 3, so append is expected to skip the
    // null entry.
    destQueue.append(new URI[] { null, uri1, uri2, uri3 });
    Assert.assertEquals(3, destQueue.size());
  }  

  @Test
  public void testInsert() throws URISyntaxException {
    URI uri1 = new URI("uri-dest1");
    URI uri2 = new URI("uri-dest2");
    URI uri3 = new URI("uri-dest3");
    URI uri4 = new URI("uri-dest4");
    DestinationQueue destQueue = new DestinationQueue();   
    // Trace: uri3 goes in alone, uri1 at index 0 gives [uri1, uri3], and uri2 at index 1 gives
    // [uri1, uri2, uri3]. The expected string puts uri4 last, so an index of -1 is expected to add
    // at the end.
    destQueue.insert(uri3, 0);
    destQueue.insert(uri1, 0);
    destQueue.insert(uri2, 1);    
    destQueue.insert(uri4, -1);    
    String comp = "[uri-dest1, uri-dest2, uri-dest3, uri-dest4] ri=f";
    Assert.assertEquals(comp, destQueue.toString());
    
  }
  
  @Test
  public void testRemoveFirst() throws URISyntaxException {
    URI uri1 = new URI("uri-dest1");
    URI uri2 = new URI("uri-dest2");
    URI uri3 = new URI("uri-dest3");
    URI uri4 = new URI("uri-dest4");
    DestinationQueue destQueue = new DestinationQueue();
    destQueue.append(new URI[] { uri4, uri1, uri2, uri3 });
    // uri4 was appended first, so removing the head leaves the other three in their original
    // order.
    destQueue.removeFirst();
    String comp = "[uri-dest1, uri-dest2, uri-dest3] ri=f";
    Assert.assertEquals(comp,  destQueue.toString());
  }
  
  @Test
  public void testGetFirst() throws URISyntaxException {

    URI uri1 = new URI("uri-dest1");
    URI uri2 = new URI("uri-dest2");
    URI uri3 = new URI("uri-dest3");
    
    DestinationQueue destQueue = new DestinationQueue();
    destQueue.append(new URI[] { uri1, uri2, uri3 });
    URI dest = destQueue.getFirst();
    Assert.assertEquals(uri1, dest);
  }
  
  @Test
  public void testEqualsAndCloneObject() throws URISyntaxException {

    URI uri1 = new URI("uri-dest1");
    URI uri2 = new URI("uri-dest2");
    URI uri3 = new URI("uri-dest3");
    
    DestinationQueue destQueue = new DestinationQueue();
    destQueue.setRouteImmediately(true);
    destQueue.append(new URI[] { uri1, uri2, uri3 });
    
    // The source queue has a non-default flag and three URIs, so the clone has to match on more
    // than an empty default state for equals to hold.
    DestinationQueue clonedDestQueue = destQueue.clone();
    
    Assert.assertTrue(destQueue.equals(clonedDestQueue));
    Assert.assertTrue(destQueue.equals(destQueue));
    // equals must return false for null rather than throw.
    Assert.assertFalse(destQueue.equals(null));
  }
  
  @Test
  public void testIsSameEndpointOrder() throws URISyntaxException {
    URI uri1 = new URI("uri-dest1");
    URI uri2 = new URI("uri-dest2");
    URI uri3 = new URI("uri-dest3");
    URI uri4 = new URI("uri-dest4");

    DestinationQueue destQueue1 = new DestinationQueue();
    destQueue1.append(new URI[] {uri1, uri2, uri3});
    
    DestinationQueue destQueue2 = new DestinationQueue();
    destQueue2.append(new URI[] {uri1, uri2, uri3});
    
    Assert.assertTrue(destQueue1.isSameEndpointOrder(destQueue2));
    
    // After this prepend destQueue2 is [uri4, uri1, uri2, uri3], and the extra head breaks the
    // match.
    destQueue2.prepend(uri4);
    // was a prepend operation, should fail
    Assert.assertFalse(destQueue1.isSameEndpointOrder(destQueue2));

    // Two removals leave [uri2, uri3], so uri1 is missing from the front and the length is 2
    // against 3.
    destQueue2.removeFirst();
    destQueue2.removeFirst();
    // first endpoint removed, should fail
    Assert.assertFalse(destQueue1.isSameEndpointOrder(destQueue2));

    // Index 5 is past the end of the two-element queue. Whatever insert does with it, the result
    // must not match destQueue1.
    destQueue2.insert(uri1, 5);

    // violates index value, should fail, also a different len
    Assert.assertFalse(destQueue1.isSameEndpointOrder(destQueue2));
  }
  
  @Test
  public void testPrependDestinationQueue() throws URISyntaxException {
    URI uri1 = new URI("uri-dest1");
    URI uri2 = new URI("uri-dest2");
    URI uri3 = new URI("uri-dest3");
    
    DestinationQueue destQueue1 = new DestinationQueue();
    destQueue1.append(new URI[] { uri1, uri2, uri3 });

    URI uri4 = new URI("uri-dest4");
    URI uri5 = new URI("uri-dest5");
    URI uri6 = new URI("uri-dest6");
   
    DestinationQueue destQueue2 = new DestinationQueue();
    destQueue2.append(new URI[] { uri4, uri5, uri6 });

    // Prepending a whole queue puts its URIs ahead of the existing ones, keeping their own order,
    // which gives dest1 through dest6.
    destQueue2.prepend(destQueue1);
    
    String comp = "[uri-dest1, uri-dest2, uri-dest3, uri-dest4, uri-dest5, uri-dest6] ri=f";
    Assert.assertEquals(comp, destQueue2.toString());
    
  }
}
