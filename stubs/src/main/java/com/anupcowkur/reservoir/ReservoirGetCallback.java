// Stand-in for the Reservoir library (com.anupcowkur.reservoir): the result of an asynchronous read.
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception e);
}
