// Stands in for Reservoir's put callback (com.anupcowkur:reservoir, not served here); written from the app's calls.
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {
    void onSuccess();

    void onFailure(Exception e);
}
