package com.bradato.sdk.server.component;

import com.bradato.messages.Notification;
import com.bradato.sdk.BradatoException;

/**
 * Implemented by components that handle notifications without deriving from a concrete
 * platform base class.
 *
 */
public interface NotificationHandler {
  /**
   * Process an incoming notification.
   * @param notification the notification
   * @throws BradatoException abort this notification
   */
  void handleNotification(Notification notification) throws BradatoException;
}
