/*
 * Provides a horizontally scrolling strip of gift tabs, each an inflated item whose ViewHolder is
 * stored as the view tag and carries the tab position. setTabs rebuilds the strip. A tap, or a
 * page change once setViewPager is called, goes through setCurrentItem, which scrolls the chosen
 * tab toward the screen center and rebinds every holder so only that tab looks selected. The bag
 * red dot flag is only read during binding, so a change shows on the next setTabs or
 * setCurrentItem.
 */
package com.torrovex.cmvideo.chat.gift_v2.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftTabV2;

import java.util.List;

public class ScrollLineTab extends HorizontalScrollView implements View.OnClickListener {
	private LinearLayout tabContainer;
	private LayoutInflater inflater;
	private List<GiftTabV2> tabs;
	private OnTabClickListener tabClickListener;
	private ViewPager viewPager;

	private boolean bagRedDot;

	public interface OnTabClickListener {
		void onTabClick(int position);
	}

	public interface ITab {

	}

	public static class ViewHolder {
		private FrescoImageWarpper icon;
		private TextView title;
		private View underline;
		private View redDot;
		private View splitLine;
		/**
		 * Read back by onClick to know which tab was tapped.
		 */
		private int position;

		public ViewHolder(View view) {
			icon = (FrescoImageWarpper) view.findViewById(R.id.tab_icon);
			title = (TextView) view.findViewById(R.id.tab_title);
			underline = view.findViewById(R.id.tab_underline);
			redDot = view.findViewById(R.id.tab_red_dot);
			splitLine = view.findViewById(R.id.tab_split_line);
		}

		public final void bind(GiftTabV2 data, boolean selected, int position, boolean redDot) {
			if (data == null) {
				return;
			}

			this.position = position;

			// -1000 marks the bag tab, shown as an icon instead of a title
			if (data.type == -1000) {
				title.setVisibility(View.GONE);
				icon.setVisibility(VISIBLE);

				if (selected) {
					icon.displayResource(R.drawable.gift_bag_clicked);
				} else {
					icon.displayResource(R.drawable.gift_bag_empty);
				}

				if (redDot) {
					this.redDot.setVisibility(VISIBLE);
				} else {
					this.redDot.setVisibility(GONE);
				}
			} else {
				title.setVisibility(VISIBLE);
				icon.setVisibility(GONE);

				this.title.setText(data.title);
				this.title.setTextColor(selected ? 0xFFFF42FF : 0xFFFFFFFF);
			}

			// Only the selected tab shows its underline, whatever its type.
			int visibility = selected ? VISIBLE : GONE;
			underline.setVisibility(visibility);

			splitLine.setVisibility(data.type == -1000 ? VISIBLE : GONE);
		}
	}

	public ScrollLineTab(Context context) {
		this(context, null);
	}

	public ScrollLineTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLineTab(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.inflater = LayoutInflater.from(context);
		setHorizontalScrollBarEnabled(false);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;

		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public final void onPageSelected(int position) {
					// Keeps the strip's highlighting and scroll position in step when the pager
					// changes page.
					setCurrentItem(position);
				}

				@Override
				public final void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	public final void setTabs(List<GiftTabV2> val, int currentIndex) {
		// A null or empty list leaves the current tabs and views untouched.
		if (val == null || val.isEmpty()) return;

		tabs = val;

		tabContainer.removeAllViews();
		for (int i = 0; i < val.size(); i++) {
			final GiftTabV2 tab = val.get(i);
			// Inflated without a parent, so the item's own root layout params are dropped; addView
			// below supplies wrap-content width and full height.
			View view = inflater.inflate(R.layout.scroll_line_tab_layout_item, null);
			ViewHolder holder = new ViewHolder(view);
			// Only currentIndex is marked selected; unlike setCurrentItem, no scrolling happens
			// here.
			holder.bind(tab, i == currentIndex, i, bagRedDot);
			view.setTag(holder);
			view.setOnClickListener(this);

			tabContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.tabClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v != null && v.getTag() != null && v.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = holder.position;
			if (tabClickListener != null) {
				tabClickListener.onTabClick(position);
			}
			// The listener runs before the strip updates its own selection and scroll.
			setCurrentItem(position);
		}
	}

	public void setBagRedDot(boolean show) {
		this.bagRedDot = show;
	}

	public void setCurrentItem(int position) {
		if (tabContainer != null) {
			View view = tabContainer.getChildAt(position);
			if (view != null) {
				int childWidth = view.getWidth();
				int scrollWidth = DimenUtils.getScreenWidth(ApplicationDelegate.getContext());

				// Scroll offset that puts the tab's center at the screen's horizontal center, e.g.
				// screen 1080, left 900, width 200 gives 900 - (540 - 100) = 460; smoothScrollTo
				// clamps values beyond the scroll range.
				int x = view.getLeft() - (scrollWidth / 2 - childWidth / 2);
				smoothScrollTo(x, 0);
			}
		}

		// Rebinding needs a holder for every tab, so it is skipped when the tab list and the child
		// views differ in count; a position out of range leaves no tab selected.
		if (tabContainer != null && tabs != null && tabs.size() == tabContainer.getChildCount()) {
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				View view = tabContainer.getChildAt(i);
				boolean selected = i == position;

				if (view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.bind(tabs.get(i), selected, i, bagRedDot);
				}
			}
		}
	}
}
