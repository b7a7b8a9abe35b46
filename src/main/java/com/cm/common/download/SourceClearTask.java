/*
 * Runs one cleanup pass: it prunes the sources table and their files, then deletes expired
 * download requests, printing any exception that escapes.
 */
package com.cm.common.download;

final class SourceClearTask implements Runnable {
    private final SourceManager manager;

    SourceClearTask(SourceManager sourceManager) {
        manager = sourceManager;
    }

    @Override
    public final void run() {
        try {
            SourceManager.clearSources();
            SourceManager.clearExpiredRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
