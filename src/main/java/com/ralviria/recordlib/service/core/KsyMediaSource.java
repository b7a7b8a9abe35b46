package com.ralviria.recordlib.service.core;

/**
 * A media (audio) source of the record client; the client only declares one, no caller uses a
 * member of it.
 */
public class KsyMediaSource {
}
