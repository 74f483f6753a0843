/*
 * Declares two no-argument callbacks, onStart and onStop, for implementers.
 */
package com.beldario.appid1427.network;

public interface RobospiceInterface {

    void onStart();

    void onStop();
}
