/*
 * Callback receiving an OMR dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface OMREvenetSubject<T>
{
    void onOMRDispatchSuccessful(T result);

    void onDispatchError(Exception e);
}
