/*
 * Single-method callback interface that receives a publish result as a string.
 */
package com.allevia.ad.publish.interf;

public interface PublishCallback {
    public void onPublish(String args);
}
