package com.google.android.play.core.assetpacks;

/** Stand-in for Play Asset Delivery's AssetPackState: one pack's status and progress. */
public class AssetPackState {
    private final String name;
    private final int status;
    private final long totalBytes;
    private final long downloadedBytes;
    private final int transferPercentage;

    AssetPackState(String name, int status, long totalBytes, long downloadedBytes, int transferPercentage) {
        this.name = name;
        this.status = status;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.transferPercentage = transferPercentage;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long totalBytesToDownload() {
        return totalBytes;
    }

    public long bytesDownloaded() {
        return downloadedBytes;
    }

    public int transferProgressPercentage() {
        return transferPercentage;
    }
}
