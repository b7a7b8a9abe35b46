/*
 * Feeds a RecyclerView with a list of BagProduct entries, choosing one of four row layouts per
 * entry and binding it through a matching view holder. getItemViewType maps each product to a view
 * type, first from the server-chosen sort value and otherwise from its type and level.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder hands the product to
 * the holder's bind. The product list is shared state: setProducts replaces it and redraws every
 * row, and getItemCount and getItemViewType treat a null list as empty. Taps on normal and card
 * rows go to the MyBagClickItemListener given at construction, while fans-card rows post events
 * and open a tips dialog themselves.
 */
package com.cmcm.user.bag;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.bag.model.BagProduct;
import com.cmcm.user.fanscard.bean.FansCardInfo;
import com.cmcm.user.fanscard.dialog.FansCardTipsDialog;
import com.cmcm.user.fanscard.util.FansCardUtil;
import com.cmcm.util.DrawableUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

final class MyBagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Also returned for a position at or beyond the end of the list, as well as for products no
     * rule matches.
     */
    private final static int ITEM_TYPE_UNKNOW = -1;
    private final static int ITEM_TYPE_NORMAL_STYLE1 = 1;  //普通的道具样式
    private final static int ITEM_TYPE_NORMAL_STYLE2 = 2;  //普通的道具样式
    private final static int ITEM_TYPE_CARD = 3;            //礼卡样式

    /**
     * The value only has to differ from the other view types, since RecyclerView uses view types
     * to pick which recycled holders it may reuse for a row.
     */
    private final static int ITEM_TYPE_FANS_CARD = 8; // 粉丝卡样式
    /**
     * Assigned, not copied, so the adapter sees later changes to the same list object; rows only
     * redraw when notifyDataSetChanged runs, which here only setProducts does.
     */
    ArrayList<BagProduct> products;
    /**
     * Passed only to fans-card holders, which use it to build their tips dialog.
     */
    private Context context;
    private MyBagClickItemListener listener;
    MyBagAdapter(Context context, MyBagClickItemListener listener) {
        this.context = context;
        // Starting at null makes getItemCount report 0 until setProducts is called.
        this.products = null;
        this.listener = listener;
    }

    /**
     * Receives the product stored in a row's tag when a normal or card row is tapped.
     */
    public interface MyBagClickItemListener{
        void onItemClick(BagProduct product);
    }

    public final void setProducts(ArrayList<BagProduct> products) {
        this.products = products;
        // Rebinds every visible row with no diffing, so even a one-item change redraws the whole
        // list.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        int itemType = ITEM_TYPE_UNKNOW;
        // The size check keeps a stale position from throwing; such positions fall through as
        // ITEM_TYPE_UNKNOW.
        if (products != null && products.size() > position){
            BagProduct product = products.get(position);
            // level is used as a product id and sort as a server style hint in the checks below.
            int prodType = product.type;
            int prodId = product.level;
            int viewType = product.sort;

            // 服务器指定了样式时直接使用
            if(viewType > 0) {
                // sort 1 maps to STYLE2 and sort 2 to STYLE1. A positive sort other than 1 to 3,
                // such as 4, leaves the type unknown and does not fall back to the type rules.
                if (viewType == 1) {
                    itemType = ITEM_TYPE_NORMAL_STYLE2;
                } else if (viewType == 2) {
                    itemType = ITEM_TYPE_NORMAL_STYLE1;
                } else if (viewType == 3) {
                    itemType = ITEM_TYPE_CARD;
                }
            }else{
                // Order matters: type 16 with level 9800 is caught here as STYLE1 before the
                // STYLE2 branch, whose type-16 test would otherwise match 9800 because that id is
                // not in its exclusion list.
                if (BagProduct.isSilentType(prodType) || //房间美化（跑马灯)
                        (prodType == 16 && prodId == 9800)) {
                    itemType = ITEM_TYPE_NORMAL_STYLE1;
                } else if (BagProduct.isGiftType(prodType) || //闯关礼物卡
                        BagProduct.isLuckyType(prodType) ||
                        prodType == 1 ||
                        (prodType == 15 && prodId != 2002 && prodId != 2080 && prodId != 2090
                                && prodId != 2306 && prodId != 2307 && prodId != 2308
                                && prodId != 2051 && prodId != 2053 && prodId != 2055 && prodId != 2404
                                && prodId != 2200 && prodId != 2202 && prodId != 2201 && prodId != 2203
                                && prodId != 2204 && prodId != 2205 && prodId != 2052 && prodId != 2059) ||
                        prodType == 12 ||
                        (prodType == 16 && prodId != 2060 && prodId != 2064 && prodId != 2062
                                && prodId != 4101 && prodId != 4100)) {
                    // The type-15 and type-16 id lists here are the complements of the lists in
                    // the STYLE1 branch below. When adding an id to one list, keep both in step.
                    // Id 2059 is excluded here, so type 15 / id 2059 reaches the STYLE1 branch.
                    itemType = ITEM_TYPE_NORMAL_STYLE2;
                } else if (BagProduct.isHighlightType(prodType)) {
                    // Highlight types are checked only after the gift, lucky and fixed-number
                    // rules, so a type that met both would take the STYLE2 layout.
                    itemType = ITEM_TYPE_CARD;
                } else if (prodType == 14 ||
                        (prodType == 15 && (prodId == 2002 || prodId == 2080 || prodId == 2090
                                || prodId == 2306 || prodId == 2307 || prodId == 2308
                                || prodId == 2051 || prodId == 2055 || prodId == 2053 || prodId == 2404
                                || prodId == 2200 || prodId == 2202 || prodId == 2201 || prodId == 2059
                                || prodId == 2203 || prodId == 2204 || prodId == 2205 || prodId == 2052)) ||
                        (prodType == 16 && (prodId == 2060 || prodId == 2064 || prodId == 2062
                                || prodId == 4100 || prodId == 4101))) {
                    // Example: type 15 with level 2080 fails the STYLE2 test and lands here as
                    // STYLE1, while type 15 with level 3000 passes the STYLE2 test.
                    itemType = ITEM_TYPE_NORMAL_STYLE1;
                } else if (prodType == 3) {
                    itemType = ITEM_TYPE_NORMAL_STYLE1;
                } else if (prodType == 18) {
                    itemType = ITEM_TYPE_NORMAL_STYLE1;
                } else if (prodType == 20) {
                    // 粉丝卡
                    itemType = ITEM_TYPE_FANS_CARD;
                } else if (prodType == 23) {
                    itemType = ITEM_TYPE_NORMAL_STYLE1;
                }
            }
        }
        // Anything unmatched returns ITEM_TYPE_UNKNOW (-1), for which onCreateViewHolder gives
        // an empty row.
        return itemType;
    }

    /**
     * Only the four known view types get a bound holder. For ITEM_TYPE_UNKNOW or any other value
     * this returns an empty holder that is never bound.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_NORMAL_STYLE1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_item_horizontal, parent, false);
            return new MyBagNormalViewHolder(v, listener);
        }else if (viewType == ITEM_TYPE_NORMAL_STYLE2){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_item_normal, parent, false);
            return new MyBagNormalViewHolder(v, listener);
        }else if(viewType == ITEM_TYPE_CARD){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_item_card, parent, false);
			return new MyBagCardViewHolder(v, listener);
        } else if (viewType == ITEM_TYPE_FANS_CARD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bag_item_fans_card, parent, false);
            return new MyBagFansCardViewHolder(context, v);
		}
		// An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the plain
		// View draws nothing.
		return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
	}

	@Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read without a null check; RecyclerView only binds positions below getItemCount, which
        // stays 0 while the list is null.
        final BagProduct product = products.get(position);
        // The empty holder from onCreateViewHolder is not a MyBagBaseViewHolder, so unknown rows
        // are skipped here.
        if(holder instanceof MyBagBaseViewHolder) {
            ((MyBagBaseViewHolder)holder).bind(product);
        }
	}

    @Override
    public final int getItemCount() {
        if (products != null) {
            return products.size();
        }
        return 0;
    }

	abstract static class MyBagBaseViewHolder extends RecyclerView.ViewHolder{
		
		/**
		 * Set by the card and normal holders' constructors; the fans-card holder leaves it null.
		 */
		protected MyBagClickItemListener listener;
		
		public MyBagBaseViewHolder(View v) {
			super(v);
		}
		
		public abstract void bind(BagProduct bagProduct);

        /**
         * Example: 999 shows "999" and 1000 shows "999+"; negative counts print as they are.
         */
        protected static String formatCount(int count){
            return count < 1000 ? String.valueOf(count) : "999+";
        }
	}
	
	/**
	 * Renders card-style rows, where background, count area, chosen label and button text all
	 * depend on the product type.
	 */
	static class MyBagCardViewHolder extends MyBagBaseViewHolder implements View.OnClickListener{

		LowMemImageView iconView;
		
		TextView nameView;

		TextView tipView;
		
		TextView countDownView;
		
		TextView countView;
		
		View countLayout;
		
		TextView chosenView;
		
		View rootView;

		ImageView tailView;
		
		View topView;
		
		TextView applyView;


		public MyBagCardViewHolder(View v, MyBagClickItemListener listener) {
			super(v);
			rootView = v;
			this.listener = listener;
			// The whole row is the click target, and onClick reads the product back from the row's
			// tag, so a recycled row reports the product it is currently bound to.
			rootView.setOnClickListener(this);
			
			topView = v.findViewById(R.id.bag_card_top);
			
			iconView = (LowMemImageView) v.findViewById(R.id.bag_card_icon);
			// Non-clickable so taps on the icon reach the root view's listener.
			iconView.setClickable(false);
			
			nameView = (TextView) v.findViewById(R.id.bag_card_name);

            tipView = (TextView) v.findViewById(R.id.bag_card_tip);

			countDownView = (TextView) v.findViewById(R.id.bag_card_count_down);
			
			countView = (TextView) v.findViewById(R.id.bag_card_cnt);
			
			countLayout = v.findViewById(R.id.bag_card_cnt_layout);
			
			chosenView = (TextView) v.findViewById(R.id.bag_card_chose);
			
			tailView = (ImageView) v.findViewById(R.id.bag_card_tail);
			
			applyView = (TextView) v.findViewById(R.id.bag_card_apply);
			
		}
		
		@Override
		public final void bind(final BagProduct bagProduct) {

			// onClick casts this tag back to BagProduct, so it must be set on every bind.
			rootView.setTag(bagProduct);
			iconView.displayImage(bagProduct.icon, R.color.white);
			nameView.setText(bagProduct.name);
            // Hidden first and shown only for type 26, so a recycled holder does not keep the tip
            // of an earlier type-26 row.
            tipView.setVisibility(View.GONE);

            int prodType = bagProduct.type;

            // Every branch sets both topView and tailView, which keeps a recycled row from
            // carrying over an earlier background.
            if(prodType == 5) {
                int prodId = bagProduct.level;
                if (prodId == 8020) {
                    topView.setBackgroundResource(R.drawable.bag_recharge_first_bg);
                    tailView.setBackgroundResource(R.drawable.bag_recharge_first_dark_bg);
                } else {
                    topView.setBackgroundResource(R.drawable.bag_recharge_bg);
                    tailView.setBackgroundResource(R.drawable.bag_recharge_dark_bg);
                }
            }else if(prodType == 10){
                topView.setBackgroundResource(R.drawable.bag_hide_bg);
                tailView.setBackgroundResource(R.drawable.bag_hide_dark_bg);
            }else if(prodType == 21){
                topView.setBackgroundResource(R.drawable.bag_recharge_bg);
                tailView.setBackgroundResource(R.drawable.bag_recharge_dark_bg);
            }else if(prodType == 26){
                float radius = DimenUtils.dpToPx(8.0f);
                Drawable drawable = DrawableUtils.createCornerSolidDrawable(
                        radius, radius, radius, radius,
                        Color.parseColor(TextUtils.isEmpty(bagProduct.extra) ? "#ff7385FF" : "#" + bagProduct.extra));
                topView.setBackground(drawable);
                // Color 0 is fully transparent, which clears any tail drawable set by an earlier
                // binding.
                tailView.setBackgroundColor(0);

                tipView.setVisibility(View.VISIBLE);
                tipView.setText(bagProduct.desc);
            }else{
                topView.setBackgroundResource(R.drawable.bag_exp_bg);
                tailView.setBackgroundResource(R.drawable.bag_exp_dark_bg);
            }

			countView.setText(formatCount(bagProduct.count));

            countDownView.setText(BagProduct.getCountdownText(bagProduct));
            // The countdown is shown only for enabled products.
            countDownView.setVisibility(bagProduct.isEnabled() ? View.VISIBLE : View.GONE);

            // INVISIBLE keeps the count area's space so the card layout does not shift; level 8020
            // hides it for any type, not only type 5.
            if(bagProduct.type == 10 || bagProduct.level == 8020) {
                countLayout.setVisibility(View.INVISIBLE);
            } else {
                countLayout.setVisibility(View.VISIBLE);
            }

            if (prodType == 26) {
                chosenView.setVisibility(View.GONE);
            } else {
                chosenView.setVisibility(View.VISIBLE);
            }

			// The label text is set even for type 26, where the view is hidden.
			if(bagProduct.isPending()) {
				chosenView.setText(R.string.bagproduct_btn_useing);
			} else {
				chosenView.setText(R.string.bagproduct_btn_nouse);
			}

			// Type 21 and type 26 get their own button labels; every other type shares the apply
			// label.
			if(bagProduct.type == 21){
				applyView.setText(R.string.bagproduct_button_receive);
			}else if(bagProduct.type == 26){
				applyView.setText(R.string.bagproduct_button_readme);
			}else{
				applyView.setText(R.string.bagproduct_button_apply);
			}
		}

		@Override
		public void onClick(View v) {
			// Checked at tap time; with a null listener taps do nothing.
			if(listener != null){
				BagProduct bagProduct = (BagProduct) v.getTag();
				listener.onItemClick(bagProduct);
			}
		}
		
	}
	
	/**
	 * Serves both the STYLE1 and STYLE2 layouts, so both must contain the bag_normal ids it looks
	 * up; icon, name, count and countdown views are used without null checks.
	 */
	static class MyBagNormalViewHolder extends MyBagBaseViewHolder implements View.OnClickListener{

		LowMemImageView iconView;

		TextView nameView;

		TextView countDownView;

		TextView countView;

		View countLayout;

		ImageView chosenView;

		View rootView;

		public MyBagNormalViewHolder(View v, MyBagClickItemListener listener) {
			super(v);
			rootView = v;
			this.listener = listener;
			rootView.setOnClickListener(this);
			iconView = (LowMemImageView) v.findViewById(R.id.bag_normal_icon);
			iconView.setClickable(false);
			nameView = (TextView) v.findViewById(R.id.bag_normal_name);
			countDownView = (TextView) v.findViewById(R.id.bag_normal_count_down);
			countView = (TextView) v.findViewById(R.id.bag_normal_cnt);
			countLayout = v.findViewById(R.id.bag_normal_cnt_layout);
			chosenView = (ImageView) v.findViewById(R.id.bag_normal_chose);
		}

		@Override
		public final void bind(final BagProduct bagProduct) {

			rootView.setTag(bagProduct);
			iconView.displayImage(bagProduct.icon, R.color.white);
			nameView.setText(bagProduct.name);
			countView.setText(formatCount(bagProduct.count));

            countDownView.setText(BagProduct.getCountdownText(bagProduct));
            countDownView.setVisibility(bagProduct.isEnabled() ? View.VISIBLE : View.GONE);

            // The count and chosen-mark logic runs only when both views were found in the inflated
            // layout.
            if (bagProduct != null &&
                countLayout != null && chosenView != null) {

                // Countable kinds (silent, gift, lucky and type 18) show the count and never the
                // chosen mark. Other types hide the count, and only types other than 16 show the
                // mark, and only while pending; e.g. a pending type-16 product shows neither.
                if(BagProduct.isSilentType(bagProduct.type) || // 房间美化(跑马灯)
                        BagProduct.isGiftType(bagProduct.type) || // 闯关礼物卡
                        BagProduct.isLuckyType(bagProduct.type) || //盲盒
                        bagProduct.type == 18) {

                    countLayout.setVisibility(View.VISIBLE);
                    chosenView.setVisibility(View.GONE);
                } else {
                    if (bagProduct.type != 16) {
                        countLayout.setVisibility(View.GONE);
                        if (bagProduct.isPending()) {
                            chosenView.setVisibility(View.VISIBLE);
                        } else {
                            chosenView.setVisibility(View.GONE);
                        }
                    } else {
                        countLayout.setVisibility(View.GONE);
                        chosenView.setVisibility(View.GONE);
                    }
                }
            }

            LowMemImageView icon = iconView;
            TextView name = nameView;
            TextView countDown = countDownView;

            // Both branches set alpha and both colors, so a recycled holder does not keep the
            // dimmed look of an expired product. Colors are ARGB, e.g. 0xFF999999 is opaque grey.
            if (bagProduct.isExpired()) {
                icon.setAlpha(0.6f);
                name.setTextColor(0xFF999999);
                countDown.setTextColor(0xFFFF2266);
            } else {
                icon.setAlpha(1f);
                name.setTextColor(0xFF000000);
                countDown.setTextColor(0xFF999999);
            }
		}

		@Override
		public void onClick(View v) {
			if(listener != null){
				BagProduct bagProduct = (BagProduct) v.getTag();
				listener.onItemClick(bagProduct);
			}
		}

	}

    /**
     * Does not use the adapter's click listener: the use button posts the card info to EventBus
     * and reports it, and the detail icon opens a tips dialog.
     */
    static final class MyBagFansCardViewHolder extends MyBagBaseViewHolder {

        private final ServerFrescoImage backgroundView; // 粉丝卡的背景
        private final ServerFrescoImage iconView;
        private final TextView fansNumView; // 粉丝卡等级
        private final TextView useView; // 仅 开通时有
        private final ImageView detailView;
        private final ImageView timeView;
        private final TextView leftTimeView;

        private Context context;

        /**
         * Non-null only while a dialog is showing; the null check in the detail click stops a
         * second dialog from opening, and the dismiss listener clears the field.
         */
        private FansCardTipsDialog tipsDialog;

        public MyBagFansCardViewHolder(Context context, View view) {
            super(view);

            this.context = context;

            backgroundView = (ServerFrescoImage) view.findViewById(R.id.fans_bg);
            iconView = (ServerFrescoImage) view.findViewById(R.id.fans_icon);
            fansNumView = (TextView) view.findViewById(R.id.fans_num_tv);

            useView = (TextView) view.findViewById(R.id.use_tv);
            detailView = (ImageView) view.findViewById(R.id.detail_iv);

            timeView = (ImageView) view.findViewById(R.id.time_iv);
            leftTimeView = (TextView) view.findViewById(R.id.left_time_tv);

        }


        @Override
        public final void bind(BagProduct bagProduct) {
            final FansCardInfo cardInfo = bagProduct.fansCardInfo;
            // Without card info the row keeps whatever texts, visibilities and listeners it had
            // from its previous binding.
            if (cardInfo == null) {
                return;
            }

            // The level is shown as plain decimal text.
            fansNumView.setText(cardInfo.level + "");

            // A fansCount other than 1, 2 or 3 leaves visibilities and text as they were, while
            // the listeners and images below are still set.
            switch (cardInfo.fansCount) {

                case 1:
                    // 未开通，可使用状态
                    detailView.setVisibility(View.VISIBLE);
                    useView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    leftTimeView.setText(cardInfo.cardName);
                    break;
                case 2:
                    // 已开通、正在使用
                    detailView.setVisibility(View.VISIBLE);
                    useView.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    leftTimeView.setText(R.string.fans_card_bag_card_using_desc);

                    break;
                case 3:
                    // 已过期
                    detailView.setVisibility(View.GONE);
                    useView.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    leftTimeView.setText(R.string.fans_card_bag_card_expire);
                    break;
            }


            // Listeners are replaced on each bind so they capture this row's cardInfo rather than
            // one from an earlier binding.
            useView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(cardInfo);
                    // 礼卡的点击事件
                    int bagState = 2;
                    // The report uses the same fansCount, cardId and level that the row displays.
                    int cardTypeCode = FansCardUtil.getCardTypeCode(cardInfo.fansCount);
                    FansCardUtil.reportCardAction(bagState, cardTypeCode, cardInfo.cardId, cardInfo.level, 0);

                }
            });

            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 规则说明，弹框提示
                    if (tipsDialog == null) {
                        // The dialog is built with the cardInfo captured by this bind, so it
                        // describes the card shown at tap time.
                        tipsDialog = new FansCardTipsDialog(context, cardInfo);
                        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                tipsDialog = null;
                            }
                        });
                        tipsDialog.show();
                    }
                }
            });


            // 设置背景和图标
            setIcons(backgroundView, iconView, cardInfo);
        }

        /**
         * Expired cards (fansCount 3) get the expired images whatever their level. Otherwise only
         * levels 100, 200 and 500 load images, with 100 and 500 sharing one icon, and any other
         * level leaves the previous images in place.
         */
        private void setIcons(ServerFrescoImage backgroundView, ServerFrescoImage iconView, FansCardInfo cardInfo) {
            if (backgroundView == null || iconView == null || cardInfo == null) {
                return;
            }
            if (cardInfo.fansCount == 3) {
                backgroundView.loadWithRetry("fans_card_bag_expire_bg.png", 3);
                iconView.loadWithRetry("fans_card_bag_expire_icon.png", 3);
            } else {
                switch (cardInfo.level) {
                    case 100:
                        backgroundView.loadWithRetry("fans_card_bag_fans_100_bg.png", 3);
                        iconView.loadWithRetry("fans_card_bag_fans_100_500_icon.png", 3);
                        break;
                    case 200:
                        backgroundView.loadWithRetry("fans_card_bag_fans_200_bg.png", 3);
                        iconView.loadWithRetry("fans_card_bag_fans_200_icon.png", 3);
                        break;
                    case 500:
                        backgroundView.loadWithRetry("fans_card_bag_fans_500_bg.png", 3);
                        iconView.loadWithRetry("fans_card_bag_fans_100_500_icon.png", 3);
                        break;
                }
            }
        }
    }
	
}
