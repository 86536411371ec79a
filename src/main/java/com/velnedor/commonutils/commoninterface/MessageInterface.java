package com.velnedor.commonutils.commoninterface;

/**
 * A worker that reports the result of its last operation as a message ID and, on failure,
 * an exception message.
 */
public interface MessageInterface {

    int getMessageID();

    String getExceptionMessage();

}
