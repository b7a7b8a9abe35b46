/*
 * Holds pending HTTP messages in priority order and indexes them by id, so an id is never queued
 * twice and a queued message can be found or removed by id or tag. add puts a message into both
 * the heap and the index. poll, removeById, removeByTag and clear take messages out of both,
 * keeping the two in step. Messages of equal priority come out in whatever order the heap gives.
 */
package com.cm.common.http;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.Queue;

public class DefaultHttpQueue implements HttpQueue
{
	protected Queue<HttpMsg> pending;
	protected SparseArray<HttpMsg> msgsById;

	public DefaultHttpQueue()
	{
		msgsById = new SparseArray<>();
		// Initial capacity 11; the comparator reverses numeric order, so a message with priority 5
		// is polled before one with priority 2.
		pending = new PriorityQueue<HttpMsg>(11, (msg, msg1) ->
		{
			return compareByPriority(msg, msg1);
		});
	}

	// Higher priority comes first.
	private static int compareByPriority(HttpMsg a, HttpMsg b)
	{
		if (a.getPriority() > b.getPriority())
			return -1;
		else if (a.getPriority() < b.getPriority())
			return 1;
		else
			return 0;
	}

	@Override
	public final boolean contains(int msgId)
	{
		return msgsById.get(msgId) != null;
	}

	@Override
	public final boolean isEmpty()
	{
		return pending.isEmpty();
	}

	@Override
	public final int size()
	{
		return pending.size();
	}

	@Override
	public final boolean add(int msgId, @NonNull HttpMsg msg)
	{
		if (contains(msgId))
			return false;

		msgsById.put(msgId, msg);
		pending.add(msg);
		return true;
	}

	@Override
	public final void removeById(int msgId)
	{
		HttpMsg msg = msgsById.get(msgId);
		if (msg != null)
		{
			msgsById.remove(msgId);
			pending.remove(msg);
		}
	}

	@Override
	public final void removeByTag(@NonNull String tag)
	{
		ArrayList<HttpMsg> dels = new ArrayList<HttpMsg>();
		// Matches are collected first because removing from a PriorityQueue while iterating it
		// breaks the iterator.
		for(HttpMsg msg : pending)
		{
			if(msg != null && msg.matchTag(tag))
				dels.add(msg);
		}

		new StringBuilder().append("removeByMsgTag dels:").append(dels.size());
		for(HttpMsg msg : dels)
		{
			msgsById.remove(msg.getId());
			pending.remove(msg);
			// Only tag removal notifies listeners; removeById and clear drop messages silently.
			HttpMsg.HttpMsgListener listener = msg.getListener();
			if(listener != null)
				listener.onCancel();
		}
	}

	@Override
	public HttpMsg poll()
	{
		HttpMsg msg = pending.poll();
		if (msg != null)
			msgsById.remove(msg.getId());
		
		return msg;
	}

	@Override
	public final void clear()
	{
		msgsById.clear();
		pending.clear();
	}

	@Override
	public boolean isSuspended()
	{
		return false;
	}
}
