package com.cmcm.util;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

import java.util.Locale;

public class MyCountDownTimer extends CountDownTimerUtil {
    public CountDownLitener listener;

    public final void setListener(CountDownLitener listener) {
        this.listener = listener;
    }

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public final void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    /**
     * With m = 90061000 this gives the label, then "1 days 01 : 01 : 01"; the milliseconds are
     * dropped.
     */
    public static String formatCountdownWithLabel(Long m) {

        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = m / dd;
        Long hour = (m - day * dd) / hh;
        Long minute = (m - day * dd - hour * hh) / mi;
        Long second = (m - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = m - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        sb.append(ApplicationDelegate.getContext().getResources().getString(R.string.guard_countdown));
        sb.append(" ");
        if (day > 0) {
            sb.append(day);
            sb.append(" ");
            sb.append(ApplicationDelegate.getContext().getResources().getString(R.string.guard_days));
            sb.append(" ");
        }
        if (hour >= 0) {
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour + " : ");
        }
        if (minute >= 0) {
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute + " : ");
        }
        if (second >= 0) {
            if (second < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(second));
        }
        return sb.toString();

    }

    public static String formatCountdown(Long m) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = m / dd;
        Long hour = (m - day * dd) / hh;
        Long minute = (m - day * dd - hour * hh) / mi;
        Long second = (m - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = m - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day);
            sb.append(" ");
            sb.append(ApplicationDelegate.getContext().getResources().getString(R.string.guard_days));
            sb.append(" ");
        }
        // Unlike formatCountdownWithLabel, a zero hour is left out, so 61000 becomes "01 : 01".
        if (hour > 0) {
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour + " : ");
        }
        if (minute >= 0) {
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute + " : ");
        }
        if (second >= 0) {
            if (second < 10) {
                sb.append("0");
            }
            sb.append(String.valueOf(second));
        }
        return sb.toString();
    }

    /**
     * Negative input gives "00:00"; 3661 gives "01:01:01".
     */
    public static String formatSeconds(int time) {
        int minute = 0;
        int second = 0;
        int hour = 0;
        String result = 0 + "";
        if (time >= 0) {
            hour = time / (60 * 60);
            minute = time % (60 * 60) / 60;
            second = time % 60;
        }
        result = String.format(Locale.US, "%02d:%02d", minute, second);
        if (hour > 0) {
            result = String.format(Locale.US, "%02d:", hour) + result;
        }
        return result;
    }

    public static long toDays(long seconds) {
        return seconds / (60 * 60 * 24);
    }

    /**
     * Minutes are not wrapped into hours, so 3,723,000 ms gives "62:03".
     */
    public static String formatMinutesSeconds(long timestamp) {
        int minutes = (int) (timestamp / (60 * 1000));
        String minuteText = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        int seconds = (int) (timestamp / 1000 % 60);
        return minuteText + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
    }

    public static String formatMillis(long time) {
        long minute = 0;
        long second = 0;
        long hour = 0;
        String result = 0 + "";
        time /= 1000;
        if (time >= 0) {
            hour = time / (60 * 60);
            minute = time % (60 * 60) / 60;
            second = time % 60;
        }
        result = String.format(Locale.US, "%02d:%02d", minute,second);
        if (hour > 0) {
            result = String.format(Locale.US, "%02d:", hour) + result;
        }
        return result;
    }

    public interface CountDownLitener {
        public void onFinish();

        public void onTick(long millisUntilFinished);
    }
}
