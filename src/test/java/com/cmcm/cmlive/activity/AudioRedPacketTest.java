package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.bonus.BonusSettingDialog;
import com.torrovex.cmvideo.chat.bonus.GiftGridAdapter;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The audio host's red packet, from a seated guest's gift panel (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class AudioRedPacketTest {

    @Before
    public void setUp() {
        new UpLiveStartTest().setUp();
    }

    /**
     * A tap on a seated guest opens his gift panel; its red packet gift opens the bonus dialog, whose send fills a red
     * packet in her live from her coins, in the shares asked (the room is told, whose chest LiveRoomViewerJobsTest shows).
     */
    @Test
    public void theAudioHostSendsARedPacketFromASeatedGuestsGiftPanel() throws Exception {
        UpLiveActivity up = AudioUpLiveTest.audioPreparePage("rae@example.com", "Rae");
        AppHost.click(up, "txt_video_start_live");
        int seatsId = up.getResources().getIdentifier("vcall_audience_gridview", "id", up.getPackageName());
        for (int i = 0; i < 10 && up.findViewById(seatsId) == null; i++) {
            AppHost.settle();
        }
        // Coins bought (the store is not rebuilt here): the server's balance and the app's, as a recharge ends.
        String vid = up.getVideoId();
        JSONObject me = AppServer.get().state().user(AccountManager.getInstance().getUserId());
        me.put("gold", "1000");
        AccountManager.getInstance().updateGold(1000);
        // Tomas's app takes a seat in her room; her tap on him opens the gift panel for him.
        AudioSeatOthersTest.post("/audioBeam/online", "tuid=10002&roomid=" + vid + "&position=1");
        GridView seats = (GridView) AppHost.view(up, "vcall_audience_gridview");
        AppHost.tap(seats.getChildAt(0).findViewById(R.id.vcall_small_mask_head_icon));
        AppHost.settle();
        AppHost.tap(AppHost.shown(up, "Red packet"));
        AppHost.settle();
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.screen(up), bonus instanceof BonusSettingDialog && bonus.isShowing());
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(bonus.getWindow().getDecorView());
        AppHost.type(up, "et_gold_num", "300");
        AppHost.type(up, "et_bonus_num", "10");
        AppHost.click(up, "tv_send_bonus");
        AppHost.settle();
        assertEquals(700, me.optInt("gold"));
        assertEquals(700, AccountManager.getInstance().getCurrentAccount().gold);
        JSONObject packet = AppServer.get().state().find("red_packets", "vid", vid);
        assertTrue(String.valueOf(packet), packet != null && packet.getInt("left") == 300 && packet.getInt("shares") == 10);
    }

    /**
     * The red packet's gift grid, as the server lists its gifts: a cell of the special gift (locked, dimmed) and one of a
     * gift whose price is hidden (no coin icon), recycled by the scrolled grid for the Heart, show it plain with its price's coin.
     */
    @Test
    public void theRedPacketsGiftGridShowsARecycledCellsGiftPlain() throws Exception {
        Activity room = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        java.util.ArrayList<IGiftComBo> gifts = new java.util.ArrayList<>();
        for (String gift : new String[] {"{id:'4200',name:'Lucky box',gold:100}", "{id:'7',name:'Secret',gold:50,lockType:10}", "{id:'2',name:'Heart',gold:10}"}) {
            gifts.add(GiftV2.fromJson(new JSONObject(gift)));
        }
        GiftGridAdapter adapter = new GiftGridAdapter(room, gifts);
        GridView grid = new GridView(room);
        View special = adapter.getView(0, null, grid);
        View hidden = adapter.getView(1, null, grid);
        assertEquals(1f, adapter.getView(2, special, grid).findViewById(R.id.gift_item).getAlpha(), 0);
        assertEquals(View.VISIBLE, adapter.getView(2, hidden, grid).findViewById(R.id.gift_item_icon).getVisibility());
    }
}
