package com.evdevel;

/**
 * Provides callback used to notify caller 
 * that an asynchronous method has completed.
 */
interface TaskCompleteListener<T> {
    public void onTaskComplete(T result);
}
