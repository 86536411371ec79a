/*
 * Callback receiving a PDF dispatch result or the exception it raised.
 */
package com.velnedor.aclassonemobile.eventsubject;

public interface PDFEventSubject<T>
{
    void onPDFDispatchSuccessful(T result);

    void onDispatchError(Exception e);
}
