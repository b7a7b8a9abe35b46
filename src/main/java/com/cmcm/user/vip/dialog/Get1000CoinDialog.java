/*
 * Builds a centered, title-less coin reward dialog in the constructor and shows it on demand
 * through show(). The constructor inflates the layout, sizes the window to wrap its content, makes
 * the button dismiss the dialog, and fills the text view with one styled sentence. That sentence
 * is two string resources placed around a highlighted amount and a coin image. The dialog sits in
 * a public field, so callers can reach it directly as well as through show().
 */
package com.cmcm.user.vip.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class Get1000CoinDialog {

    public Dialog  dialog;
    TextView       textView;


    public Get1000CoinDialog(Context context) {

        dialog = new MemoryDialog(context, R.style.TransparentBgDialog);
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature must run before setContentView, or Android throws, so these two
        // calls have to stay in this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_get_1000_coin);

        Window window = dialog.getWindow();
        // Wrapping width and height lets the window take only the space its layout needs, and the
        // gravity centers it on screen.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView mTextOK = (TextView) dialog.findViewById(R.id.button);
        mTextOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textView = (TextView) dialog.findViewById(R.id.text);

        Drawable draw = context.getResources().getDrawable(R.drawable.com_coin);
        // Bounds are raw pixels, 55 wide by 50 high, so the coin's size does not scale with screen
        // density.
        draw.setBounds(0, 0, 55, 50);
        ImageSpan imgSpan = new ImageSpan(draw, ImageSpan.ALIGN_BOTTOM);

        String d1 = context.getResources().getString(R.string.vip_get_1000_dialog_des1);
        String d2 = context.getResources().getString(R.string.vip_get_1000_dialog_des2);


        SpannableString spannableString1 = new SpannableString(d1 + " ");
        // The span on index 0 to 1 replaces the first of the two leading spaces with the coin
        // image, and the second space keeps a gap before d2.
        SpannableString spannableString2 = new SpannableString("  " + d2);
        spannableString2.setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString spannableString3 = new SpannableString("1,000" + " ");
        spannableString3.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFDE00")), 0, spannableString3.length(),
                                 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan(50) is in pixels. Like the colour span, it covers the whole amount,
        // trailing space included.
        spannableString3.setSpan(new AbsoluteSizeSpan(50), 0, spannableString3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The append order gives d1 and a space, then the styled "1,000 ", then the coin and d2.
        // For example, a d1 of "You got" reads "You got 1,000 [coin] d2".
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(spannableString1);
        builder.append(spannableString3);
        builder.append(spannableString2);
        textView.setText(builder);

    }

    public final void show() {
        // The dialog field is public and a caller may clear it, in which case show does nothing.
        if (dialog != null) {
            dialog.show();
        }

    }

}
