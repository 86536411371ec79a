/*
 * Callback pair reporting a core service dispatch's success or error result.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface CoreServiceEventSubject<T>
{
    void onCoreServiceDispatchSuccessful(T result);
    void onCoreServiceDispatchError(T result);
}
