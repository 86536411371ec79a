/*
 * Callback receiving a course dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface CourseEventSubject<T>
{
    void onCourseDispatchSuccessful(T result);
    void onDispatchError(Exception e);
}
