/*
 * Callback receiving a semester dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface SemesterEventSubject<T>
{
    void onSemesterDispatchSuccessful(T result);

    void onDispatchError(Exception e);
}
