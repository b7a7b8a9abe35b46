/*
 * Dialog step for binding an account. Pressing the get-code button checks that the account id and
 * email are present and shows a pass or fail icon for each. It reports the token and email, and
 * when both checks pass or the account is already bound, submits the account through MoneyUtil and
 * starts a countdown on the code button. The submission result goes to resultHandler as a message,
 * so it is processed on that handler's thread. AreaAdapter separately feeds a dial-code list, with
 * a compact closed row and a detailed dropdown row.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.money.util.BindingAccount;
import com.torrovex.money.util.MoneyUtil;
import com.live.royal.R;

import java.util.List;

public class BindingAccountDialog extends CashDialog implements View.OnClickListener {
    Handler resultHandler;
    private BindingAccount bindingAccount;
    private ReverifyCountdown countDownTimer;


    private ImageView firstStatusIcon;

    private ImageView secondStatusIcon;

    private TextView codeButton;

    /**
     * Check results kept between clicks; while accountBound is true the checks are skipped and
     * these keep their earlier values.
     */
    private boolean accountValid;

    private boolean phoneValid;

    private boolean accountBound;

    protected BindingAccountDialog() {
        super(null);
    }

    public interface BindingAccountCallBack {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_binding_get_code) {
            if (!accountBound) {
                // The id and email only have to be non-empty; phoneValid follows the email field.
                accountValid = !TextUtils.isEmpty(bindingAccount.accountId);
                updateFlag(accountValid, firstStatusIcon);

                phoneValid = !TextUtils.isEmpty(bindingAccount.accountEmail);
                updateFlag(phoneValid, secondStatusIcon);
            }

            // The tracer value is the account token and email joined with no separator.
            if (!accountBound && !TextUtils.isEmpty(bindingAccount.accountEmail)) {
                // 上报 kid
                new BaseTracerImpl("kewl_170004").put("kid", bindingAccount.accountToken + bindingAccount.accountEmail).report();
            }


            // && binds tighter than ||, so this reads (phoneValid && accountValid) ||
            // accountBound: a bound account is resubmitted without fresh checks.
            if (phoneValid && accountValid || accountBound) {
                // 账号信息有效或已绑定时，提交账号信息并开始倒计时
                MoneyUtil.updateBindingAccount(bindingAccount.accountToken, bindingAccount.accountEmail,
                        bindingAccount.accountId, bindingAccount.accountName, new AsyncActionCallback() {
                            @Override
                            public void onResult(int result, Object obj) {
                                // Result code goes in arg1 and the result object in obj, under
                                // what 104, for resultHandler to dispatch.
                                Message message = Message.obtain();
                                message.what = 104;
                                message.obj = obj;
                                message.arg1 = result;
                                resultHandler.sendMessage(message);
                            }
                        });

                // Created lazily once and reused, so later clicks start the same timer again.
                if (countDownTimer == null) {
                    countDownTimer = new ReverifyCountdown();
                }
                countDownTimer.start();
            }

        }
    }

    /**
     * The icon is made visible in both cases; only its image and background differ between pass
     * and fail. A null view is ignored.
     */
    private void updateFlag(boolean valid, ImageView view) {
        if (view == null) {
            return;
        }
        if (valid) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.mipmap.mine_next);
            view.setBackgroundResource(R.drawable.cash_notice_iv_bg);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.mipmap.cash_fail);
            view.setBackground(null);
        }
    }

    /**
     * Adapter over AreaInfo entries; the closed view shows only the dial code, while the dropdown
     * shows icon, name, code and a hot marker.
     */
    public static class AreaAdapter extends ArrayAdapter {
        private List<AreaInfo> areas;

        static final class AreaViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView areaView;
            View chooseView;
            View dividerView;
        }

        private Context context;

        protected AreaAdapter() {
            super(null, 0);
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int i) {
            return areas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are the entry's hash code rather than its position.
            return areas.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AreaInfo info = areas.get(i);
            // Inflates a fresh view on every call instead of reusing the passed one; the layout's
            // root must be a TextView for the cast below.
            view = View.inflate(context, R.layout.cash_area_list_text, null);

            if (info != null) {
                ((TextView) view).setText(context.getString(R.string.add_area, info.dialCode));
            }

            return view;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            AreaInfo info = areas.get(i);
            AreaViewHolder holder;

            // Rows keep their holder as tag, so the findViewById lookups run only when a row is
            // first inflated.
            if (view == null) {
                view = View.inflate(context, R.layout.cash_area_list, null);
                holder = new AreaViewHolder();
                holder.chooseView = view.findViewById(R.id.area_choose);
                holder.iconView = (ImageView) view.findViewById(R.id.area_icon);
                holder.nameView = (TextView) view.findViewById(R.id.area_name);
                holder.areaView = (TextView) view.findViewById(R.id.area_area);
                holder.dividerView = view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                holder = (AreaViewHolder) view.getTag();
            }

            if (info != null) {
                // areaId is used directly as a drawable resource id.
                holder.iconView.setImageResource(info.areaId);
                holder.nameView.setText(info.areaName);
                holder.areaView.setText(context.getString(R.string.add_area, info.dialCode));
                if (info.hot) {
                    holder.chooseView.setVisibility(View.VISIBLE);
                } else {
                    holder.chooseView.setVisibility(View.INVISIBLE);
                }

                // The last row hides its divider; with 5 areas only position 4 does.
                if (i == this.getCount() - 1) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    final class ReverifyCountdown extends CountDownTimer {
        public ReverifyCountdown() {
            // 120 * 500 gives a 60,000 ms countdown ticking every 1,000 ms, about 60 seconds in
            // all.
            super(120 * 500, 1000);
        }

        @Override
        public final void onFinish() {
            codeButton.setText(R.string.reverification);
            codeButton.setEnabled(true);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            codeButton.setEnabled(false);
            // Whole seconds left by integer division, so 59,400 ms shows 59; the button stays
            // disabled until onFinish re-enables it.
            codeButton.setText(context.getString(R.string.code_time, millisUntilFinished / 1000));
        }
    }
}
