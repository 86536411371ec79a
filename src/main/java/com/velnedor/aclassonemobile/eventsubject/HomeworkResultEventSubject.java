/*
 * Callback receiving a homework-result DTO from a dispatch, or the exception the dispatch raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

import com.velnedor.aclassonemobile.dto.HomeworkResultDTO;

public interface HomeworkResultEventSubject<T>
{
    void onHomeworkResultDispatchSuccessful(HomeworkResultDTO result);

    void onDispatchError(Exception e);
}
