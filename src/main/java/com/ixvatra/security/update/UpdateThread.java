package com.ixvatra.security.update;

/**
 * Thread that runs one install of the bundled data files.
 */
class UpdateThread extends Thread {
    private final UpdateManager manager;

    UpdateThread(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.doUpdate();
    }
}
