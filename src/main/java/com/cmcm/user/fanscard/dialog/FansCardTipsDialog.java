/*
 * Shows a fan card tip dialog whose OK and close controls both dismiss it. onCreate sets the
 * layout and the click listeners, then picks an image name from the card level and passes it to
 * the fans_icon view. The card info comes in through the constructor and is read only in onCreate.
 */
package com.cmcm.user.fanscard.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.user.fanscard.bean.FansCardInfo;
import com.cmcm.view.ServerFrescoImage;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

public class FansCardTipsDialog extends MemoryDialog implements View.OnClickListener {

    /**
     * May be null; onCreate then skips only the icon choice.
     */
    private FansCardInfo cardInfo;

    public FansCardTipsDialog(@NonNull Context context, FansCardInfo cardInfo) {
        super(context, R.style.christmasResultDialog);
        this.cardInfo = cardInfo;
    }

    private TextView okTextView;
    private ImageView closeImageView;
    private ServerFrescoImage fansIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fans_card_tips);
        okTextView = (TextView) findViewById(R.id.ok_tv);
        closeImageView = (ImageView) findViewById(R.id.close_iv);
        fansIcon = (ServerFrescoImage) findViewById(R.id.fans_icon);

        // Listeners are attached before the null guard below, so the buttons still dismiss the
        // dialog when the icon step is skipped.
        okTextView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        setCanceledOnTouchOutside(true);

        if (fansIcon == null || cardInfo == null)
            return;

        // Levels 100 and 500 share one image name and 200 has its own. Any other level, such as
        // 300, calls nothing, and the view stays as the layout defines it.
        switch (cardInfo.level) {
            case 100:
                fansIcon.b("fans_card_dialog_desc_fans_100_500_icon.png", 3);
                break;
            case 200:
                fansIcon.b("fans_card_dialog_desc_fans_200_icon.png", 3);
                break;
            case 500:
                fansIcon.b("fans_card_dialog_desc_fans_100_500_icon.png", 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // OK and close both only dismiss. A touch outside also cancels, as set in onCreate.
        switch (v.getId()) {
            case R.id.ok_tv:
            case R.id.close_iv:
                dismiss();
                break;
            default:
                break;
        }
    }
}
