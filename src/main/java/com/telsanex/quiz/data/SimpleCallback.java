/*
 * No-op Callback base; subclasses override only the outcome they need.
 */
package com.telsanex.quiz.data;

public class SimpleCallback<T> implements DataService.Callback<T>{
    @Override
    public void onError(T result){

    }
    @Override
    public void onSuccess(T result){

    }
}
