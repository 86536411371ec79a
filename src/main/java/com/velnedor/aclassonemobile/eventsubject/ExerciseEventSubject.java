/*
 * Callback receiving an exercise dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface ExerciseEventSubject<T>
{
    void onExerciseDispatchSuccessful(T result);

    void onDispatchError(Exception e);
}
