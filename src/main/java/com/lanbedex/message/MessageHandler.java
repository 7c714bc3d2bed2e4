/*
 * Callback that Message2.run invokes on the main looper thread.
 */
package com.lanbedex.message;

/**
 * Receives the messages sent to it as a target and the broadcasts it listens to.
 */
public interface MessageHandler {
   public void handleMessage(Message2 message);
}
