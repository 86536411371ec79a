/*
 * Callback receiving a course resource DTO for a learning film, or the exception the dispatch
 * raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

import com.velnedor.aclassonemobile.dto.CourseResourceDTO;

public interface LearningFilmEventSubject<T>
{
    void onLearningFilmDispatchSuccessful(CourseResourceDTO result);

    void onDispatchError(Exception e);
}
