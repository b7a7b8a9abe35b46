package com.cmcm.game.eat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.eat.message.EatGameFoodListMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EatFoodListTest {

    @Before
    public void setUp() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverFoodListFeedsDefaultFoodsAndLookup() throws Exception {
        JSONArray foods = new JSONArray()
                .put(new JSONObject().put("id", "f1").put("name", "Cake").put("score", "3"))
                .put(new JSONObject().put("id", "f2").put("type", 2).put("show_chance", "0.5"));
        String body = new JSONObject().put("status", 200).put("data", new JSONObject()
                .put("food_list", foods).put("time_len", 30).put("zip_url", "zip")).toString();
        EatGameFoodListMessage message = new EatGameFoodListMessage(null);
        assertEquals(1, message.onRawResultContent(body));
        EatGameFoodListMessage.Result result = (EatGameFoodListMessage.Result) message.getResultObj();
        assertEquals(30, result.timeLength);

        EatDataController controller = EatDataController.getInstance();
        controller.updateFoodList(result);
        assertEquals("zip", controller.dataUrl);

        List<FoodEntity.FoodBean> defaults = controller.getDefaultFoodList2();
        assertEquals(1, defaults.size());
        assertEquals("f1", defaults.get(0).id);

        FoodEntity.FoodBean bean = controller.getFoodBean("f2");
        assertEquals(2, bean.type);
        assertEquals("0.5", bean.chance);
        assertNotSame(controller.foodList.get(1), bean);
        assertNull(controller.getFoodBean("missing"));
        assertNull(controller.getFoodBean(""));

        assertEquals(2, message.onRawResultContent("{\"status\":500}"));
        assertEquals(2, message.onRawResultContent(""));
    }
}
