/*
 * Shows a bottom-anchored dialog with three tabs. Each tab is a BannedListFragment for the same
 * target id, paged by a ViewPager. CursorPlaceRunnable places a cursor under the current tab once
 * layout is done. TabPageChangeListener then slides the cursor through slideCursor and recolours
 * the tab labels on every page change. Clicks, swipes and both helpers share the state fields
 * currentPage, previousPage, tabWidth and cursorAnimator.
 */
package com.cmcm.letter.view.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.view.adapter.InviteFraListAdapter;
import com.cmcm.letter.view.fragment.BannedListFragment;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

import java.util.ArrayList;
import java.util.List;

public class BlockListDialog extends DialogFragment implements View.OnClickListener {
   private Context context;
   TextView disableTxt;
   /**
    * Passed unchanged to all three list fragments; stays empty unless newInstance set it.
    */
   private String targetId = "";

   private View rootView;
   private BannedListFragment disabledListFragment;
   private BannedListFragment blackListFragment;
   private BannedListFragment adminListFragment;
   private InviteFraListAdapter pagerAdapter;
   private ViewPager viewPager;
   private View titleLayout;
   View cursorView;
   private TextView adminTxt;
   private TextView blackTxt;
   /**
    * List order fixes page indices: 0 disabled, 1 black, 2 admin. Each index equals the type
    * number passed to BannedListFragment minus one.
    */
   private List<Fragment> fragmentList = new ArrayList<>();
   int currentPage = 0;
   int previousPage = 0;
   /**
    * Stays 0 until CursorPlaceRunnable runs, so any slide before that moves the cursor by 0
    * pixels.
    */
   int tabWidth = 0;
   /**
    * Kept so that onClick can ignore taps while a slide is still animating.
    */
   ObjectAnimator cursorAnimator;

   public static BlockListDialog newInstance(Context context, String targetId) {
      BlockListDialog dialog = new BlockListDialog();
      // Both values are held in plain fields, so newInstance is the only route that sets context
      // and targetId.
      dialog.context = context;
      dialog.targetId = targetId;
      return dialog;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Style 1 is DialogFragment.STYLE_NO_TITLE, applied with the project's dialog theme.
      this.setStyle(1, R.style.recordShareDialog);
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      this.getDialog().setCanceledOnTouchOutside(false);
      this.rootView = inflater.inflate(R.layout.dialog_user_block, container, false);
      // Clearing first stops a second onCreateView on the same instance from appending three more
      // fragments.
      this.fragmentList.clear();
      this.disabledListFragment = BannedListFragment.newInstance(this.targetId, 1);
      this.adminListFragment = BannedListFragment.newInstance(this.targetId, 3);
      this.blackListFragment = BannedListFragment.newInstance(this.targetId, 2);
      this.fragmentList.add(this.disabledListFragment);
      this.fragmentList.add(this.blackListFragment);
      this.fragmentList.add(this.adminListFragment);
      this.pagerAdapter = new InviteFraListAdapter(this.getChildFragmentManager(), this.fragmentList);
      Window window = this.getDialog().getWindow();
      // A transparent background and zero decor padding let the content span the full window
      // width.
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.getDecorView().setPadding(0, 0, 0, 0);
      // 81 is Gravity.BOTTOM (80) combined with CENTER_HORIZONTAL (1), which pins the dialog to
      // the bottom edge.
      window.setGravity(81);
      WindowManager.LayoutParams wlp = window.getAttributes();
      // -1 is MATCH_PARENT. The height is fixed at 384dp converted to pixels.
      wlp.width = -1;
      wlp.height = DimenUtils.dpToPx(384.0F);
      window.setAttributes(wlp);
      this.getDialog().setCancelable(true);
      this.getDialog().setCanceledOnTouchOutside(true);
      this.viewPager = (ViewPager)this.rootView.findViewById(R.id.viewpager_content);
      this.titleLayout = this.rootView.findViewById(R.id.layout_title);
      this.cursorView = this.rootView.findViewById(R.id.cursor_switch);
      this.disableTxt = (TextView)this.rootView.findViewById(R.id.txt_disable);
      this.adminTxt = (TextView)this.rootView.findViewById(R.id.txt_admin);
      this.blackTxt = (TextView)this.rootView.findViewById(R.id.txt_black);
      this.disableTxt.setOnClickListener(this);
      this.adminTxt.setOnClickListener(this);
      this.blackTxt.setOnClickListener(this);
      // Posted so the runnable reads the label's left and right edges after layout; before layout
      // both are 0.
      this.titleLayout.post(new CursorPlaceRunnable(this));
      this.viewPager.setAdapter(this.pagerAdapter);
      this.viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
      // The initial selection may not reach onPageSelected, so the next line paints the starting
      // tab colours directly.
      this.viewPager.setCurrentItem(0);
      this.updateTabColors();
      return this.rootView;
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.txt_disable) {
         // Taps are ignored while the cursor is animating. Each new slide starts from the cursor's
         // current translation, so overlapping slides would leave it between tabs.
         if (this.cursorAnimator != null && this.cursorAnimator.isRunning()) {
            return;
         }

         this.viewPager.setCurrentItem(0);
         return;
      }
      if (id == R.id.txt_admin) {
         if (this.cursorAnimator != null && this.cursorAnimator.isRunning()) {
            return;
         }

         // The admin label maps to page 2 and the black label to page 1, matching fragmentList
         // order.
         this.viewPager.setCurrentItem(2);
         return;
      }
      if (id == R.id.txt_black) {
         if (this.cursorAnimator != null && this.cursorAnimator.isRunning()) {
            return;
         }

         this.viewPager.setCurrentItem(1);
      }
   }

   final void updateTabColors() {
      // The selected tab gets gender_selected and the other two get color_order_signed. Any page
      // other than 0 or 2, in practice page 1, highlights the black label.
      if (this.currentPage == 0) {
         this.disableTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.gender_selected));
         this.adminTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
         this.blackTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
      } else if (this.currentPage == 2) {
         this.disableTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
         this.adminTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.gender_selected));
         this.blackTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
      } else {
         this.disableTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
         this.adminTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
         this.blackTxt.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.gender_selected));
      }
   }

   // Slides the tab cursor by the given number of tabs.
   static void slideCursor(BlockListDialog dialog, int offset) {
      // The slide is relative to the current translation. For example, going from page 0 to page 2
      // with tabWidth 360 moves the cursor right by 2 * 360 = 720px over 250ms.
      dialog.cursorAnimator = ObjectAnimator.ofFloat(dialog.cursorView, View.TRANSLATION_X, new float[]{dialog.cursorView.getTranslationX(), dialog.cursorView.getTranslationX() + offset * dialog.tabWidth});
      dialog.cursorAnimator.setDuration(250L);
      dialog.cursorAnimator.start();
   }

    static final class CursorPlaceRunnable implements Runnable {
       final BlockListDialog owner;

       CursorPlaceRunnable(BlockListDialog owner) {
          this.owner = owner;
       }

       @Override
       public final void run() {
          // Each tab is treated as one third of the screen width. For example, a 1080px screen
          // gives tabWidth 360.
          this.owner.tabWidth = DimenUtils.getScreenWidth() / 3;
          // Centre of the first label, shifted left by 12dp. With left 100, right 260 and a
          // density of 3, this gives 180 - 36 = 144px.
          int textCenter = (this.owner.disableTxt.getLeft() + this.owner.disableTxt.getRight()) / 2 - DimenUtils.dpToPx(12.0F);
          // Adds whole tab widths for the current page. Page 2 in the example above gives 144 +
          // 720 = 864px.
          this.owner.cursorView.setTranslationX((float)(textCenter + this.owner.currentPage * this.owner.tabWidth));
       }
    }

    static final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
       final BlockListDialog owner;

       TabPageChangeListener(BlockListDialog owner) {
          this.owner = owner;
       }

       @Override
       public final void onPageScrollStateChanged(int state) {
       }

       @Override
       public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
       }

       @Override
       public final void onPageSelected(int position) {
          // The old page must be saved before it is overwritten, because the slide offset is new
          // minus old; a negative offset slides left.
          this.owner.previousPage = this.owner.currentPage;
          this.owner.currentPage = position;
          if (this.owner.previousPage != this.owner.currentPage) {
             BlockListDialog.slideCursor(this.owner, this.owner.currentPage - this.owner.previousPage);
          }

          // Runs even when the page is unchanged, so the colours always match currentPage.
          this.owner.updateTabColors();
       }
    }
}
