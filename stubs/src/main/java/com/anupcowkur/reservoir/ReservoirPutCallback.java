// Stand-in for the Reservoir library (com.anupcowkur.reservoir): the result of an asynchronous write.
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {

    void onSuccess();

    void onFailure(Exception e);
}
