/*
 * Callback receiving a test item info result or the exception raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface TestItemInfoEventSubject<T>
{
    void onTestItemInfoDispatchSuccessful(T result);
    void onTestItemInfoDispatchError(Exception e);
}
