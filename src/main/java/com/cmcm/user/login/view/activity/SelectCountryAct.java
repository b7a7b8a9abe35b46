/*
 * Shows a list of countries, sorted by name, and hands the one the user taps back to the activity
 * that opened this screen. start opens it for a result with request code 2305. onCreate loads the
 * countries from CountryInfoPresenter, sorts them and binds them to the list. onItemClick marks
 * one entry, puts its code and name into the result and finishes. Both click handlers build an
 * AspectJ join point from a static part made in the static initializer. Each passes it to an
 * analytics aspect in a finally block, so the aspect is told of the click even if the handler
 * throws.
 */
package com.cmcm.user.login.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.login.presenter.CountryInfoPresenter;
import com.cmcm.user.login.view.BO.CountryBean;
import com.cmcm.user.login.view.adapter.SelectCountryAdapter;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SelectCountryAct extends LoginBaseAct implements AdapterView.OnItemClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    private static final JoinPoint.StaticPart itemClickPointcut;
    /**
     * Shared by onCreate and onItemClick; null when the presenter returns none, and then no
     * adapter is set.
     */
    private ArrayList<CountryBean> countries;
    private SelectCountryAdapter countryAdapter;
    private ListView countryListView;

    static {
        // Builds the method-execution descriptors once per class load, so each click only needs to
        // create a join point from them.
        Factory factory = new Factory("SelectCountryAct.java", SelectCountryAct.class);
        itemClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "com.cmcm.user.login.view.activity.SelectCountryAct", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 70);
        Factory closeFactory = new Factory("SelectCountryAct.java", CloseClickListener.class);
        clickPointcut = closeFactory.makeSJP("method-execution", closeFactory.makeMethodSig("1", "onClick", "com.cmcm.user.login.view.activity.SelectCountryAct$2", "android.view.View", "v", "", "void"), 60);
    }

    /**
     * Close button handler; it finishes without calling setResult, so the caller gets the default
     * canceled result.
     */
    class CloseClickListener implements View.OnClickListener {

        CloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
                try {
                    finishWithBackwardTransition();
                } finally {
                    // Runs whether or not the finish throws, so every close click is reported.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable thrown) {
                // sneakyThrow never returns; the throw only satisfies the compiler, and the
                // original throwable passes out unchanged.
                throw sneakyThrow(thrown);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_country);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new CloseClickListener());
        this.countryListView = (ListView) findViewById(R.id.lv_select_country);
        this.countryListView.setOnItemClickListener(this);
        // If this is null the list has no adapter and no rows, so onItemClick cannot fire.
        this.countries = CountryInfoPresenter.getCountries();
        if (this.countries != null) {
            // Sorts the presenter's list in place with String.compareTo, which is case-sensitive
            // by UTF-16 code, so "Zambia" sorts before "algeria".
            Collections.sort(this.countries, new Comparator() {
                @Override
                public final int compare(Object obj1, Object obj2) {
                    return ((CountryBean) obj1).countryName.compareTo(((CountryBean) obj2).countryName);
                }
            });
            this.countryAdapter = new SelectCountryAdapter(this.countries);
            this.countryListView.setAdapter(this.countryAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            JoinPoint point = Factory.makeJP(itemClickPointcut, this, this, new Object[]{adapterView, view, Conversions.intObject(position), Conversions.longObject(id)});
            try {
                // Clears every flag first so exactly one bean is selected after this click.
                Iterator<CountryBean> iterator = this.countries.iterator();
                while (iterator.hasNext()) {
                    iterator.next().selected = false;
                }
                // position indexes the same sorted list the adapter was built on, so the tapped
                // row and the bean match.
                CountryBean bean = this.countries.get(position);
                String countryCode = bean.countryCode;
                String displayName = bean.countryName;
                bean.selected = true;
                // Redraws the rows so the new check mark shows before the screen closes.
                this.countryAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("country_code_key", countryCode);
                intent.putExtra("country_name_key", displayName);
                // -1 is Activity.RESULT_OK; the caller reads the two extras set above.
                setResult(-1, intent);
                finishWithBackwardTransition();
            } finally {
                AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing when activity is null; the pick comes back to activity.onActivityResult with
     * request code 2305.
     */
    public static void start(Activity activity, int loginFrom) {
        if (activity != null) {
            Intent intent = BaseActivity.createIntentWithPageFrom(activity, SelectCountryAct.class, (byte) 0);
            intent.putExtra("LOGIN_PARAM_FROM", loginFrom);
            activity.startActivityForResult(intent, 2305);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the throwable is rethrown without
        // any wrapping.
        throw (T) thrown;
    }
}
