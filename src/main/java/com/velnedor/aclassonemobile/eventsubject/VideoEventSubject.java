/*
 * Callback receiving a video dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface VideoEventSubject<T>
{
    void onVideoDispatchSuccessful(T result);

    void onDispatchError(Exception e);
}
