/*
 * Callbacks reporting data used by image and JSON downloads.
 */
package com.alnedex.se.http.bitmap;

public interface FlowUsedApi {
    void downImageUseFlow(int flow);
    void downjsonUseFlow(int flow);
}
