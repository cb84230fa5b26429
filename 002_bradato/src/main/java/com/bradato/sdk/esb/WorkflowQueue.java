package com.bradato.sdk.esb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The names of the workflows a message still has to pass through, in order. A queue that routes
 * immediately asks that the message be sent on to its next workflow at once.
 */
public class WorkflowQueue implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  private ArrayList<String> workflows;
  private boolean routeImmediately = false;

  /**
   * Copies the names into a list of its own, so later changes to the array do not reach the queue.
   * Passing no names gives an empty queue.
   */
  public WorkflowQueue(String... workflows) {
    this.workflows = new ArrayList<String>(Arrays.asList(workflows));
  }

  public void append(String workflow) {
    workflows.add(workflow);
  }

  /**
   * Puts the other queue's workflows before this queue's, and takes its route-immediately flag.
   */
  public void prepend(WorkflowQueue other) {
    // The other queue's workflows keep their order and go ahead of this queue's. The other queue
    // is not changed.
    workflows.addAll(0, other.workflows);
    // The flag is taken even when it is false, which clears this queue's own flag.
    routeImmediately = other.routeImmediately;
  }

  /**
   * @return the first workflow, taken off the queue, or null when the queue is empty
   */
  public String removeFirst() {
    return workflows.isEmpty() ? null : workflows.remove(0);
  }

  public String get(int index) {
    // Throws IndexOutOfBoundsException for an index outside the queue.
    return workflows.get(index);
  }

  /**
   * Puts a workflow in place of the one at the index.
   */
  public void replace(int index, String workflow) {
    workflows.set(index, workflow);
  }

  public boolean isRouteImmediately() {
    return routeImmediately;
  }

  public void setRouteImmediately(boolean routeImmediately) {
    this.routeImmediately = routeImmediately;
  }

  @Override
  @SuppressWarnings("unchecked")
  public WorkflowQueue clone() {
    try {
      WorkflowQueue clone = (WorkflowQueue) super.clone();
      // The list is copied so that appends and removals on the clone do not reach this queue. The
      // names themselves are shared strings.
      clone.workflows = (ArrayList<String>) workflows.clone();
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof WorkflowQueue))
      return false;
    WorkflowQueue o = (WorkflowQueue) other;
    return routeImmediately == o.routeImmediately && workflows.equals(o.workflows);
  }

  @Override
  public int hashCode() {
    // Doubling leaves the low bit for the flag, so queues that are equal always hash alike.
    return workflows.hashCode() * 2 + (routeImmediately ? 1 : 0);
  }

  /**
   * @return the workflows joined by commas
   */
  @Override
  public String toString() {
    return String.join(",", workflows);
  }
}
