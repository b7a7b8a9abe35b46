/*
 * Holds a named data configuration: a card cache in items and a map from string keys to integer
 * positions in counts, which callers shift when entries are inserted or removed.
 */
package com.cmcm.homepage.presenter.bo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseDataConfig {

	private String configName;	//当前配置的名字

	private int mode;

	public ArrayList<CardDataBO> items = null;	//数据缓存

	public int level = 1;

    public HashMap<String, Integer> counts = new HashMap<String, Integer>();

    public BaseDataConfig(String configName){
        this.configName = configName;
        mode = 1;
        items = new ArrayList<>();
    }
    public final int getIndex(String key) {
        Integer index = counts.get(key);
        return index == null ? -1 : index;
    }
    /**
     * Only existing values are replaced, so the map is never structurally changed while it is
     * iterated; e.g. {a:0, b:1} becomes {a:1, b:2}.
     */
    public final void incrementAll() {
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String k = entry.getKey();
            int index = entry.getValue();
            counts.put(k, index + 1);
        }
    }

    public final void setCount(String key, int i) {
        counts.put(key, i);
    }

    public final void removeKey(String key) {
        counts.remove(key);
    }

    // remove key/value pair & decrement values that have higher index.
    public final void removeAndShift(String key) {
        // The key must be present, since remove returns null otherwise and unboxing it throws;
        // e.g. removing b from {a:0, b:1, c:2} leaves {a:0, c:1}.
        int index = counts.remove(key);
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String k = entry.getKey();
            int i = entry.getValue();
            if (i > index) {
                final int v = (--i < 0) ? 0 : i;
                counts.put(k, v);
            }
        }
    }
}
