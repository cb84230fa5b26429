package com.bradato.messages;

import com.bradato.sdk.esb.PlatformMessage;

/**
 * A message of the server to the index, which a plug-in may be handed.
 */
public interface IndexMessage extends PlatformMessage {
}
