/*
 * Snapshot of one download, serialised into a broadcast extra; status holds the numeric codes that
 * DownloadFileHelper sends.
 */
package com.obletec.bplusc.database.entity;

import java.io.Serializable;

/**
 * 下载信息，随下载进度广播
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int status;
    public String filePath;
    public long startTime;
    public long finishTime;
    public int downloadedSize;
    public String totalSize;
    public String extraInfo;
}
