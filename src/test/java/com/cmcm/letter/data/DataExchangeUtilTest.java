package com.cmcm.letter.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataExchangeUtilTest {

    @Test
    public void storedListIsHandedOverOnceByItsKey() {
        ArrayList<String> users = new ArrayList<>(Arrays.asList("u1", "u2"));
        ArrayList<String> others = new ArrayList<>(Arrays.asList("u3"));
        String key = DataExchangeUtil.storeList(users);
        String otherKey = DataExchangeUtil.storeList(others);
        assertNotEquals(key, otherKey);

        ArrayList taken = DataExchangeUtil.takeList(key);
        assertSame(users, taken);
        assertEquals(2, taken.size());
        assertNull(DataExchangeUtil.takeList(key));
        assertSame(others, DataExchangeUtil.takeList(otherKey));
        assertNull(DataExchangeUtil.takeList("no-such-key"));
    }
}
