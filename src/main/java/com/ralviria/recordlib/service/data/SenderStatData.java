package com.ralviria.recordlib.service.data;

/**
 * A snapshot of the stream sender's statistics, handed out by KsyRecord.getSenderStatData();
 * no caller reads a field of it yet.
 */
public class SenderStatData {
}
