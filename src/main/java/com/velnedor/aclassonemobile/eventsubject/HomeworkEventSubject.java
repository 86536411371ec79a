/*
 * Callback receiving a homework dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface HomeworkEventSubject<T>
{
    void onHomeworkDispatchSuccessful(T result);

    void onDispatchError(Exception e);
}
