package com.bradato.sdk.transport;

import com.bradato.sdk.TransportException;
import com.bradato.sdk.esb.PlatformMessage;

import java.net.URI;
import java.util.List;

/**
 * Interface implemented by "durable" transports. Durable transports are self-managed and do not
 * support synchronous message transfer.
 *
 */
public interface DurableTransport<S, R> extends SelfManagedTransport<S, R> {
  /**
   * Property suffix marking a client dependency on this transport.
   */
  String CLIENT_DEPENDENCY_PROP = ".client.dep"; //$NON-NLS-1$
  
  /**
   * Property suffix requesting a region transfer of a {@link PlatformMessage}.
   */
  String REGION_TRANSFER_PROP = ".region.xfer";
  
  /**
   * Property suffix holding the name of the region for a region transfer.
   */
  String REGION_TRANSFER_NAME = REGION_TRANSFER_PROP + ".name";
  
  /**
   * Gets the destination to use for region transfer copies of {@link PlatformMessage}s.
   */
  URI getRegionDestination();
  
  /**
   * Returns the list of region sources.
   */
  List<URI> getRegionSources();
  
  /**
   * Don't support synchronous messages for durable transports
   */
  @Override
  default PlatformMessage sendMessage(PlatformMessage msg, S sender) throws TransportException {
    // Durable transports are asynchronous only; callers must use dispatchMessage, since this
    // default never returns a reply and overriding it would break the contract stated on this
    // interface.
    throw new UnsupportedOperationException("Synchronous message transfer is not supported for durable transports");
  }


}
