/*
 * Shows a panel anchored to the top of the screen with the broadcaster's current live session:
 * cover, editable title, viewer count, totals for diamonds, stars, praise and fans, and a
 * horizontal list of gifters. onCreate binds the views, fills what VideoDataInfo already holds and
 * sends an UpLiveDetailsNet request. The reply is posted to a main-looper handler, which fills the
 * totals and the adapter and starts a once-a-second timer for the live duration. dismiss clears
 * that handler, hides the keyboard and hands the edited title to UpLiveDetailsCallBack. The
 * callback field has to be assigned before onCreate runs, because the gifter adapter copies it
 * there.
 */
package com.torrovex.cmvideo.chat.livedetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundRectImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import java.util.ArrayList;

public class UpLiveDetailsDialog extends MemoryDialog {

    private FrameLayout rootView;
    TextView timeText;
    private LowMemImageView netImage;
    private RoundRectImageView coverImage;
    private EditText titleEdit;
    private TextView viewerText;
    TextView diamondText;
    TextView starText;
    TextView loveText;
    TextView fansText;
    LowMemImageView emptyImage;
    RecyclerView gifterList;
    TextView gifterNumText;
    GiftListAdapter adapter;
    private Context context;
    private String ownerId;
    private VideoDataInfo videoInfo;
    /**
     * Receives gifter taps through the adapter and the title on dismiss; while null, neither is
     * reported.
     */
    public UpLiveDetailsCallBack callback;

    /**
     * Bound to the main looper, so the network result and each timer tick touch the views on the
     * UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seeded from data.liveTime when the details arrive, then raised by one on each tick; also
     * reported by trackAction.
     */
    long elapsedSeconds = 0;

    /**
     * Starts as an empty object, so trackAction before the reply reports zero totals instead of
     * skipping the event; the reply replaces it.
     */
    UpLiveDetailsData data = new UpLiveDetailsData();

    public UpLiveDetailsDialog(Context context, VideoDataInfo videoInfo, String uid) {
        super(context, R.style.hostBonusDialog);
        this.context = context;
        ownerId = uid;
        this.videoInfo = videoInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uplive_details);
        rootView = (FrameLayout)findViewById(R.id.rootview);
        this.timeText = (TextView) findViewById(R.id.details_time);
        this.netImage = (LowMemImageView) findViewById(R.id.details_net);
        this.coverImage = (RoundRectImageView)findViewById(R.id.details_cover);

        this.titleEdit = (EditText)findViewById(R.id.details_title);
        viewerText = (TextView)findViewById(R.id.tv_viewer);

        // Without videoInfo, the cover, title and viewer count keep their layout defaults.
        if(videoInfo != null) {
            coverImage.loadImage(videoInfo.videoCapture, R.drawable.default_icon);
            // String concatenation turns a null title into the text "null".
            titleEdit.setText("" + videoInfo.title);
            viewerText.setText("" + videoInfo.watchNumber);
        }
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action code 4 marks a tap on the title field.
                trackAction(4, "", 0);
            }
        });

        this.diamondText = (TextView)findViewById(R.id.details_diamond);
        this.starText = (TextView)findViewById(R.id.details_stars);
        this.loveText = (TextView)findViewById(R.id.details_love);
        this.fansText = (TextView)findViewById(R.id.details_funs);
        this.emptyImage = (LowMemImageView)findViewById(R.id.details_nolist_img);
        this.gifterList = (RecyclerView)findViewById(R.id.details_gifterlist);
        this.gifterNumText = (TextView)findViewById(R.id.details_gifternum);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gifterList.setLayoutManager(linearLayoutManager);
        // The adapter keeps the callback value seen here, so a callback assigned after onCreate
        // never receives gifter taps.
        adapter = new GiftListAdapter(callback);
        gifterList.setAdapter(adapter);


        // With no videoInfo no request is sent, the timer never starts and trackAction reports
        // nothing.
        if(this.videoInfo != null ) {
            UpLiveDetailsNet net = new UpLiveDetailsNet(videoInfo.vid, AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
                @Override
                public final void onResult(final int i, final Object o) {

                    // The network callback may arrive off the UI thread, so all view work is
                    // posted to the main-looper handler.
                    handler.post(new Runnable() {
                        @SuppressLint("StringFormatMatches")
                        @Override
                        public final void run() {

                            // Only result code 1 carrying an UpLiveDetailsData counts as success;
                            // any other code or object type takes the empty-list branch.
                            if (i == 1 && o != null
                                    && (o instanceof UpLiveDetailsData)) {
                                data = (UpLiveDetailsData) o;

                                diamondText.setText("" + PraiseView.formatCount(data.diamonds));
                                starText.setText("" + PraiseView.formatCount(data.star));
                                loveText.setText("" + PraiseView.formatCount(data.praise));
                                fansText.setText("" + PraiseView.formatCount(data.fans));
                                // The timer counts up from the server's duration, e.g. a live_time
                                // of 125 shows 00:02:06 after the first second.
                                elapsedSeconds = data.liveTime;

                                gifterNumText.setText("" + ApplicationDelegate.getContext().getString(R.string.uplivedetails_gifternum, "" + data.gifterList.size()));
                                // The adapter shares the parsed list rather than copying it;
                                // notifyDataSetChanged redraws every row.
                                adapter.gifters = data.gifterList;
                                adapter.notifyDataSetChanged();

                                if (data.gifterList.size() <= 0) {
                                    emptyImage.setVisibility(View.VISIBLE);
                                    gifterList.setVisibility(View.GONE);
                                } else {
                                    emptyImage.setVisibility(View.GONE);
                                    gifterList.setVisibility(View.VISIBLE);
                                }


                                // Tick the live duration once per second
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Each tick schedules itself again one second later, so
                                        // the timer runs until dismiss clears the handler.
                                        elapsedSeconds++;
                                        timeText.setText(formatDuration(elapsedSeconds));
                                        handler.postDelayed(this, 1000);
                                    }
                                }, 1000);

                                // Action code 1 is reported only after a successful load.
                                trackAction(1, "", 0);

                            } else {
                                // On failure the count shows 0 and the empty image appears, but
                                // the time text is never started.
                                gifterNumText.setText("" + ApplicationDelegate.getContext().getString(R.string.uplivedetails_gifternum, "0"));
                                emptyImage.setVisibility(View.VISIBLE);

                            }
                        }
                    });
                }
            });
            HttpManager.getInstance();
            HttpManager.send(net);
        }
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard from whichever text view holds focus, so it does not stay open
        // after the dialog closes.
        View focusView = getCurrentFocus();
        if(focusView != null)
        {
            if(focusView instanceof TextView ||focusView instanceof EditText)
            {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }

        // titleEdit is null if the dialog is dismissed before onCreate, and then no title is
        // submitted.
        if(callback != null && titleEdit != null) {

            boolean isModified = true;

            if (videoInfo != null) {
                String title = titleEdit.getEditableText().toString();
                // When checkText returns false, the title counts as modified only if it differs
                // ignoring case. When it returns true, a warning toast is shown and the title is
                // reported as unmodified.
                if (!WordChecker.getInstance().checkText(title, "")) {
                    String oldString = "" + videoInfo.title;
                    String newString = titleEdit.getText().toString();
                    // E.g. an old title "Hello" edited to "hello" gives isModified false.
                    isModified = !oldString.equalsIgnoreCase(newString);
                } else {
                    ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.contain_bad_words), Toast.LENGTH_LONG);
                    isModified = false;
                }
            } else {
                // Without videoInfo the same toast is shown, and the title is passed on marked
                // unmodified.
                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.contain_bad_words), Toast.LENGTH_LONG);
                isModified = false;
            }

            // The callback always gets the current text, even when isModified is false.
            callback.onTitleSubmit(titleEdit.getText().toString(), isModified);

        }


        // Removes the self-repeating timer and any pending result post; without this the timer
        // would keep updating a closed dialog.
        handler.removeCallbacksAndMessages(null);
        // Action code 2 is reported with the elapsed time at the moment the dialog closes.
        trackAction(2, "", 0);
        super.dismiss();
    }

    @Override
    protected  void onStart() {
        super.onStart();

        // Runs on every start: fixes the window to the top, 425dp tall and full screen width, with
        // a transparent background, and makes a tap outside cancel it.
        Window window = getWindow();
        window.setWindowAnimations(R.style.uplivedetails_dialog_anim);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP);
        // This height also sets the swipe-to-dismiss threshold in onTouchEvent.
        lp.height = DimenUtils.dpToPx(425f);
        lp.width = DimenUtils.getScreenWidth();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * lastTouchY is the finger position at the previous event. touchDeltaY is the last move's
     * change, negative when the finger moved up.
     */
    float lastTouchY;
    float touchDeltaY = 0;

    // Drag the content with the finger; an upward swipe past a third of the height dismisses the dialog
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_UP:

                // Needs the content scrolled past a third of the window height and the final move
                // going up. E.g. with a 1275px window, the content must be scrolled more than
                // 425px.
                if(rootView.getScrollY() > getWindow().getAttributes().height/3 && touchDeltaY < 0) {
                    dismiss();
                }

                // A drag that does not dismiss springs the content back to its resting place.
                rootView.scrollTo(0, 0);

                break;

            case MotionEvent.ACTION_MOVE:
                touchDeltaY = event.getY()-lastTouchY;

                // Scrolling by minus the finger delta makes the content follow the finger: moving
                // up 30px gives a scrollY 30 higher.
                rootView.scrollBy(0, -(int)touchDeltaY);
                lastTouchY= event.getY();

                // A downward drag cannot scroll below zero, so the panel only moves upward.
                if(rootView.getScrollY() < 0)
                    rootView.scrollTo(0, 0);

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Binds each gifter to an avatar, name and contribution cell and forwards avatar taps to the
     * callback it was built with.
     */
    final class GiftListAdapter extends RecyclerView.Adapter {

        ArrayList<UpLiveDetailsGifterInfo> gifters;
        UpLiveDetailsCallBack callback;

        public GiftListAdapter(UpLiveDetailsCallBack callBack)
        {
            super();
            gifters = new ArrayList<UpLiveDetailsGifterInfo>();
            callback = callBack;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return  new GiftListAdapterViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.uplivedetails_icon_layout, parent, false));
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            GiftListAdapterViewHolder viewHolder = (GiftListAdapterViewHolder) holder;

            if (viewHolder != null) {

                // The tag carries the item bound to this view, so the click handler reads
                // whichever gifter the recycled view shows at tap time.
                viewHolder.icon.setTag(gifters.get(position));
                UpLiveDetailsGifterInfo info = gifters.get(position);

                viewHolder.diamondsText.setText("" + PraiseView.formatCount(gifters.get(position).contribution));
                viewHolder.nameText.setText("" + gifters.get(position).nickname);

                viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                        if(v != null)
                        {
                            Object tag = v.getTag();
                            if(tag instanceof UpLiveDetailsGifterInfo)
                            {

                                UpLiveDetailsGifterInfo info = (UpLiveDetailsGifterInfo)tag;

                                if(callback != null && info != null)
                                {
                                    callback.onGifterClick(info);
                                    // Action code 3 carries the tapped gifter's uid and
                                    // contribution.
                                    trackAction(3, info.uid, info.contribution);
                                }
                            }
                        }

                    }
                });

                viewHolder.icon.loadImage(info.avatarUrl, R.drawable.default_icon);
            }
        }


        @Override
        public final int getItemCount() {
            return gifters.size();
        }

        public class GiftListAdapterViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public RoundImageView icon;
            public TextView nameText;
            public TextView diamondsText;

            public GiftListAdapterViewHolder(View view) {
                super(view);
                this.itemView = view;
                this.icon = (RoundImageView) view.findViewById(R.id.detail_icon);
                this.nameText = (TextView) view.findViewById(R.id.detail_name);
                this.diamondsText = (TextView) view.findViewById(R.id.detail_diamonds);
            }
        }

    }

    /**
     * Splits seconds into days, hours, minutes and seconds, each padded to two digits. E.g. 3725
     * gives 01:02:05, and 90061 gives 01:01:01:01.
     */
    public static String formatDuration(long seconds) {
        final long DAY = 86400;
        final long HOUR = 3600;
        final long MINUTE = 60;
        final long SECOND = 1;

        long day = seconds / DAY;
        seconds %= DAY;
        long hour = seconds / HOUR;
        seconds %= HOUR;
        long minute = seconds / MINUTE;
        seconds %= MINUTE;
        long second = seconds / SECOND;
        seconds %= SECOND;

        String dayStr = day < 10 ? "0" + day : "" + day;
        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        String secondStr = second < 10 ? "0" + second : "" + second;

        // The day field appears only from one full day (86400 seconds) upward.
        if(day > 0)
        return dayStr+":"+hourStr+":"+minuteStr+":"+secondStr;

        return hourStr+":"+minuteStr+":"+secondStr;
    }

    /**
     * Reports one analytics event holding the owner id, vid, action code, elapsed seconds, title
     * and current totals. Codes used here: 1 for loaded, 2 for dismissed, 3 for gifter tapped, 4
     * for title tapped.
     */
    public final void trackAction(int action, String giftorId, int gifterProfit)
    {
        if(videoInfo != null && data != null) {
            BaseTracer kLive = new BaseTracerImpl("kewl_broadcast_kanban").putString("uidb", ownerId).putString("vid", videoInfo.vid);
            kLive.put("act", action);
            kLive = kLive.putLong("live_time", elapsedSeconds);
            kLive = kLive.putString("live_title", videoInfo.title + "");
            // giftorId and gifterProfit are empty and 0 for every action except a gifter tap.
            BaseTracer kLive1 = kLive.putString("uid",giftorId);

            kLive1.put("gift", gifterProfit);
            kLive1.putLong("diamond", data.diamonds)
                    .putLong("fans", data.fans)
                    .putLong("star", data.star)
                    .putLong("love", data.praise)
                    .report();
        }
    }

    /**
     * Implemented by the dialog's owner to receive gifter taps and the title given when the dialog
     * closes.
     */
    public interface UpLiveDetailsCallBack
    {
        void onGifterClick(final UpLiveDetailsGifterInfo gifterInfo);
        void onTitleSubmit(final String title, final boolean isModified);
    }
}
