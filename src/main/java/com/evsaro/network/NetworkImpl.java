/*
 * Transport contract: a type id, a blocking execute of one request, and cancel.
 */
package com.evsaro.network;

public interface NetworkImpl {
    
    int getType();    
    void execute(NetworkRequest task);
    void cancel();
    
}
