/*
 * Declares two no-argument callbacks, downloadJSON and onResume, for implementers to supply.
 */
package com.beldario.appid1427.helper;

public interface ActivityInterface {
    void downloadJSON();
    void onResume();
}
