/*
 * Generic callback receiving a dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface EventRegisteredSubject<T>
{
    void onDispatchSuccessful(T result);
    void onDispatchError(Exception e);
}
