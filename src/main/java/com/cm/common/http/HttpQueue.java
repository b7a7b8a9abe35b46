/*
 * Contract for a pending-message store: lookup, add and removal by integer id or by tag, polling,
 * clearing and a suspension flag.
 */
package com.cm.common.http;

import android.support.annotation.NonNull;

public interface HttpQueue
{
	public boolean contains(int msgId);

	public boolean isEmpty();

	public int size();

	public boolean add(int msgId, @NonNull HttpMsg msg);

	public void removeById(int msgId);

	public void removeByTag(@NonNull String tag);

	public HttpMsg poll();

	public boolean isSuspended();

	public void clear();
}
