/*
 * Callback reporting a course announcement dispatch result or its exception.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface CourseAnnounceEventSubject<T>
{
    void onCourseAnnounceDispatchSuccessful(T result);

    void onDispatchError(Exception e);
}
