/*
 * Callback pair through which MqttDispatcher reports successes and errors.
 */
package com.velnedor.aclassonemobile.util.coreUtil;

public interface MqttEventSubject<T> {

    void onMqttDispatchSuccessful(T t);

    void onMqttDispatchError(Exception e);

}
