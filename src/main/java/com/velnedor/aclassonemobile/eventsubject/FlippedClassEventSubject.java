/*
 * Callback receiving a flipped-class DTO from a dispatch, or the exception the dispatch raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

import com.velnedor.aclassonemobile.dto.FlippedClassDTO;

public interface FlippedClassEventSubject<T>
{
    void onFlippedClassDispatchSuccessful(FlippedClassDTO result);

    void onDispatchError(Exception e);
}
