package com.bradato.sdk.scanner;

import com.bradato.sdk.BradatoException;

/**
 * This interface is implemented to support an content source that is intended to be scanned only for new or changed documents.
 *
 */
public interface IncrementalDataSourceScanner {

  /**
   * Get whether the incremental delete detection is turned on.
   *
   * @return true if incremental delete detection is on
   */
  public boolean isIncrementalDeletes();

  /**
   * Set whether the incremental delete detection is turned on.
   *
   * @param incrementalDeletes true to turn on incremental delete detection
   */
  public void setIncrementalDeletes(boolean incrementalDeletes);

  /**
   * Reset the crawler back to the state it was before the last crawl.
   *
   * @throws BradatoException if the reset fails
   */
  public abstract void reset() throws BradatoException;

  /**
   * Whether the scanner is in incremental mode, picking up only new or changed documents.
   */
  public boolean isIncrementalModeActivated();

  /**
   * Turns incremental mode on or off. This flag is separate from the incremental-deletes setting
   * above.
   */
  public void setIncrementalModeActivated(boolean incrementalMode);
}
