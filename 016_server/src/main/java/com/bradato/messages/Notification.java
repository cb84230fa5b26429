package com.bradato.messages;

import com.bradato.sdk.esb.PlatformMessage;

/**
 * A message by which the server tells its components of an event.
 */
public interface Notification extends PlatformMessage {
}
