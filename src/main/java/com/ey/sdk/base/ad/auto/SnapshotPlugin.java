/*
 * Snapshot plugin contract: BasePlugin setup plus loading and saving snapshot data as a string.
 */
package com.ey.sdk.base.ad.auto;

public interface SnapshotPlugin extends BasePlugin {
    void loadSnapshot();
    void saveSnapshot(String data);
}
