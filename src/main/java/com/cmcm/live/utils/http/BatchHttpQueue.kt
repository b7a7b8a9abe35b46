/*
 * Extends DefaultHttpQueue so that poll can merge batchable session messages of the same batchType
 * into one BatchHttpMessage, and isSuspended can hold a short queue so more such messages can
 * arrive. poll takes the head, scans pending for up to seven more matching messages, removes them
 * by id and wraps them with the head under a new id.
 */
package com.cmcm.live.utils.http

import com.cm.common.http.DefaultHttpQueue
import com.cm.common.http.HttpMsg
import com.cm.common.http.MsgIdGenerator
import com.cmcm.live.utils.CommonsSDK
import com.cmcm.user.account.SessionManager

class BatchHttpQueue : DefaultHttpQueue() {

    override fun poll(): HttpMsg? {
        // Size is read before super.poll removes the head; this is the value later passed to
        // setReportType.
        val queueSize = size()
        val msg = super.poll() ?: return null

        if (queueSize <= 1) {
            return msg
        }
        if (!CommonsSDK.isBatchCheckEnabled()) {
            return msg
        }

        if (!canBatch(msg)) {
            return msg
        }

        val batchList = ArrayList<HttpMsg>()
        val iterator = pending.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (!canBatch(item)) {
                continue
            }
            val baseHttpMsg1 = item as SessionManager.BaseSessionHttpMsg2
            if (baseHttpMsg1.batchType != (msg as SessionManager.BaseSessionHttpMsg2).batchType) {
                continue
            }
            batchList.add(item)
            // Caps the merge at seven extra messages, eight in all with the head.
            if (batchList.size >= 7) {
                break
            }
        }

        if (batchList.isEmpty()) {
            return msg
        }
        // Merged messages are removed by id so they are not sent again on their own; the head has
        // already been taken out by super.poll().
        batchList.forEach {
            removeById(it.id)
        }

        // The head goes last in the batch list, after the merged messages.
        batchList.add(msg)
        return buildBatchMessage(batchList, queueSize)
    }

    private fun canBatch(msg: HttpMsg): Boolean {
        // A negative batch retry count keeps a message out of any merge.
        return msg is SessionManager.BaseSessionHttpMsg2 && msg.isCanBatch() && msg.getBatchRetry() >= 0
    }

    private fun buildBatchMessage(batchList: List<HttpMsg>, queueSize: Int): HttpMsg {
        val list = ArrayList<SessionManager.BaseSessionHttpMsg2>(batchList.size)
        batchList.forEach {
            list.add(it as SessionManager.BaseSessionHttpMsg2)
        }

        val batchMsg = BatchHttpMessage(false, list)
        batchMsg.setReportType(queueSize)
        batchMsg.id = MsgIdGenerator.next()
        return batchMsg
    }

    override fun isSuspended(): Boolean {
        if (!CommonsSDK.isFeatureEnabled()) {
            return false
        }
        // 队列较短且队首消息可等待时，等待凑批
        if (size() < 4) {
            val item = pending.peek()
            if (item is SessionManager.BaseSessionHttpMsg2 && item.isCanBatch && item.getBatchRetry() >= 0 && item.isCanWait) {
                return true
            }
        }
        return false
    }

    companion object
}
