/*
 * Declares a Sensors tracer for the kewl_http_msg_time event with no added behavior.
 */
package com.cmcm.report

import com.cm.kinfoc.base.SensorsTracerImpl

class HttpMsgQueueReport : SensorsTracerImpl("kewl_http_msg_time")
