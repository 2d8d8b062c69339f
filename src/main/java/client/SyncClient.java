/*
 * Wraps a request in an unstarted SyncTask; SyncTask's constructor is package-private.
 */
package client;

public final class SyncClient {

    private SyncClient() {}

    public static SyncTask create(SyncRequest request) {
        return new SyncTask(request);
    }
}
