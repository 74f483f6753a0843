/*
 * DownloadReceiver posts this with a five-second delay after a successful download, and it then
 * asks the fragment to refresh its download controls.
 */
package com.beldario.appid1427.map_module;

class DownloadCompleteRunnable implements Runnable {

    final DownloadReceiver receiver;

    DownloadCompleteRunnable(DownloadReceiver downloadReceiver) {
        this.receiver = downloadReceiver;

    }

    public void run() {
        receiver.fragment.updateDownloadState();
    }

}
