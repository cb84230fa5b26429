/*
 * Tests WorkflowQueue, an ordered queue of string entries, for prepending one queue to another and
 * replacing entries by position.
 */
package com.bradato.sdk.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorkflowQueueTest {

    @Test
    public void addWorkflowQueueToStart() {
        WorkflowQueue wfq1 = new WorkflowQueue("1", "2");
        wfq1.setRouteImmediately(false);
        WorkflowQueue wfq2 = new WorkflowQueue("3", "4");
        wfq2.setRouteImmediately(true);

        // Prepending puts wfq2's entries ahead of wfq1's in their own order, and wfq1 takes on
        // wfq2's true routeImmediately flag.
        wfq1.prepend(wfq2);

        assertTrue(wfq1.isRouteImmediately());
        assertEquals("3", wfq1.removeFirst());
        assertEquals("4", wfq1.removeFirst());
        assertEquals("1", wfq1.removeFirst());
        assertEquals("2", wfq1.removeFirst());
    }
    
    @Test
    public void testReplacing() {
    	WorkflowQueue wfq = new WorkflowQueue("1", "2");
    	// replace overwrites the entry at a given index, which get then reads back.
    	wfq.replace(0, "new1");
    	wfq.replace(1, "new2");
    	
    	assertEquals("new1", wfq.get(0));
    	assertEquals("new2", wfq.get(1));
    }
}
