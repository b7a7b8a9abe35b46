/*
 * Chooses which share targets a share panel offers for a source code and a style. getShareConfig
 * returns a ShareSourceItems whose three parallel arrays hold share ids, title string resources
 * and icon drawables. Sources 513 and 514 go straight to a style-dependent list at the end, and
 * 544 gets a fixed six-target list. Every other source goes through a switch in which some cases
 * also check style or the device's ISO country code. Each call builds a new ShareSourceItems with
 * new arrays, so no arrays are shared between calls.
 */
package com.cmcm.live.utils;

import com.cmcm.GlobalEnv;
import com.cmcm.livesdk.R;

public class ShareSourceConfig extends ShareMgr {

  /**
   * Index i of shareIds, shareTitlesResIds and shareIconResIds describes one target. For example,
   * source 520 yields ids 100, 111 and 105, with the facebook, whatsapp and snapchat titles and
   * icons at the same positions.
   */
  public static ShareSourceItems getShareConfig(int source, int style) {
    ShareSourceItems items = new ShareSourceItems();
    // sources 513 and 514, and those that break out of the switch, use the list at the end
    if (source != 513 && source != 514) {
      // Source 544 is handled before the switch and ignores style. Its list is the style-0 list at
      // the end minus the group target, id 114, in the same order with the same icons.
      if (source == 544) {
        items.shareIds = new int[] {
            100,
            111,
            105,
            118,
            119,
            103
        };
        items.shareTitlesResIds = new int[] {
            R.string.facebook,
            R.string.whatsapp,
            R.string.snapchat,
            R.string.email_login_title,
            R.string.permgrouplab_sms,
            R.string.share_dialog_copy_link
        };
        items.shareIconResIds = new int[] {
            R.drawable.share_facebook,
            R.drawable.share_whatsapp,
            R.drawable.share_snapchat,
            R.drawable.login_icon_big_email,
            R.drawable.share_icon_message,
            R.drawable.share_icon_link
        };
        return items;
      }
      switch (source) {
        case 517:
        case 527:
        case 529:
          // For 517, 527 and 529, style 0 gives six targets with group second. Any other style
          // gives group then facebook, the same pair the non-zero-style list at the end builds.
          if (style == 0) {
            items.shareIds = new int[] {
                100,
                114,
                111,
                118,
                119,
                103
            };
            items.shareTitlesResIds = new int[] {
                R.string.facebook,
                R.string.group,
                R.string.whatsapp,
                R.string.email_login_title,
                R.string.permgrouplab_sms,
                R.string.share_dialog_copy_link
            };
            items.shareIconResIds = new int[] {
                R.drawable.share_facebook,
                R.drawable.live_fam_share_ico,
                R.drawable.share_whatsapp,
                R.drawable.login_icon_big_email,
                R.drawable.share_icon_message,
                R.drawable.share_icon_link
            };
            return items;
          }
          items.shareIds = new int[] {
              114,
              100
          };
          items.shareTitlesResIds = new int[] {
              R.string.group,
              R.string.facebook
          };
          items.shareIconResIds = new int[] {
              R.drawable.live_fam_share_ico,
              R.drawable.share_facebook
          };
          return items;
        // 518, 528 and 530 leave the switch with items untouched, so they get the style-dependent
        // list at the end. For example, 528 with style 1 ends with ids 114 and 100.
        case 518:
        case 528:
        case 530:
          break;
        case 519:
          // Source 519 ignores style. The Japan branch, the Taiwan branch and the fallback all
          // build the same facebook and whatsapp pair with the alpha icons, so the country checks
          // do not change the result.
          if (GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())) {
            items.shareIds = new int[] {
                100,
                111
            };
            items.shareTitlesResIds = new int[] {
                R.string.facebook,
                R.string.whatsapp
            };
            items.shareIconResIds = new int[] {
                R.drawable.fb_alpha,
                R.drawable.whatsapp_alpha
            };
            return items;
          }
          if (GlobalEnv.isTaiwan(GlobalEnv.getIsoCountryCode())) {
            items.shareIds = new int[] {
                100,
                111
            };
            items.shareTitlesResIds = new int[] {
                R.string.facebook,
                R.string.whatsapp
            };
            items.shareIconResIds = new int[] {
                R.drawable.fb_alpha,
                R.drawable.whatsapp_alpha
            };
            return items;
          }
          items.shareIds = new int[] {
              100,
              111
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.whatsapp
          };
          items.shareIconResIds = new int[] {
              R.drawable.fb_alpha,
              R.drawable.whatsapp_alpha
          };
          return items;
        // 520 gives facebook, whatsapp and snapchat for every style and country.
        case 520:
          items.shareIds = new int[] {
              100,
              111,
              105
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.whatsapp,
              R.string.snapchat
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.share_whatsapp,
              R.drawable.share_snapchat
          };
          return items;
        // 521 puts group first and uses the video_end_fb_share icon for facebook instead of
        // share_facebook.
        case 521:
          items.shareIds = new int[] {
              114,
              100,
              111
          };
          items.shareTitlesResIds = new int[] {
              R.string.group,
              R.string.facebook,
              R.string.whatsapp
          };
          items.shareIconResIds = new int[] {
              R.drawable.live_fam_share_ico,
              R.drawable.video_end_fb_share,
              R.drawable.share_whatsapp
          };
          return items;
        // 522 builds the same group and facebook pair as 517 with a non-zero style, but here for
        // every style.
        case 522:
          items.shareIds = new int[] {
              114,
              100
          };
          items.shareTitlesResIds = new int[] {
              R.string.group,
              R.string.facebook
          };
          items.shareIconResIds = new int[] {
              R.drawable.live_fam_share_ico,
              R.drawable.share_facebook
          };
          return items;
        // 523 is the only source offering id 116, titled save with the share_save_local icon, and
        // it also uses the video_end_fb_share icon for facebook.
        case 523:
          items.shareIds = new int[] {
              100,
              111,
              114,
              116
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.whatsapp,
              R.string.group,
              R.string.save
          };
          items.shareIconResIds = new int[] {
              R.drawable.video_end_fb_share,
              R.drawable.share_whatsapp,
              R.drawable.live_fam_share_ico,
              R.drawable.share_save_local
          };
          return items;
        case 524:
          // 524 with style 0 outside Japan, Taiwan and Indonesia gives facebook, whatsapp,
          // snapchat and copy link. Style 0 inside those countries gives the three-entry list
          // below.
          if (style == 0) {
            if (!GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())
                && !GlobalEnv.isTaiwan(GlobalEnv.getIsoCountryCode())
                && !GlobalEnv.isIndonesia(GlobalEnv.getIsoCountryCode())) {
              items.shareIds = new int[] {
                  100,
                  111,
                  105,
                  103
              };
              items.shareTitlesResIds = new int[] {
                  R.string.facebook,
                  R.string.whatsapp,
                  R.string.snapchat,
                  R.string.share_dialog_copy_link,
                  R.string.group
              };
              items.shareIconResIds = new int[] {
                  R.drawable.share_facebook,
                  R.drawable.share_whatsapp,
                  R.drawable.share_snapchat,
                  R.drawable.share_copy_link
              };
              return items;
            }
            // Here ids, titles and icons each have three entries, with group at index 1.
            items.shareIds = new int[] {
                100,
                114,
                111
            };
            items.shareTitlesResIds = new int[] {
                R.string.facebook,
                R.string.group,
                R.string.whatsapp
            };
            items.shareIconResIds = new int[] {
                R.drawable.share_facebook,
                R.drawable.live_fam_share_ico,
                R.drawable.share_whatsapp
            };
          }
          // Reached directly when style is not 0, in which case shareIds, shareTitlesResIds and
          // shareIconResIds are all still null.
          return items;
        case 525:
          // 525 with style 0 gives facebook, whatsapp and snapchat in every country, since both
          // country branches build identical arrays. Other styles get facebook, instagram, twitter
          // and wechat, ids 100, 106, 101 and 112.
          if (style == 0) {
            if (!GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())
                && !GlobalEnv.isTaiwan(GlobalEnv.getIsoCountryCode())
                && !GlobalEnv.isIndonesia(GlobalEnv.getIsoCountryCode())) {
              items.shareIds = new int[] {
                  100,
                  111,
                  105
              };
              items.shareTitlesResIds = new int[] {
                  R.string.facebook,
                  R.string.whatsapp,
                  R.string.snapchat
              };
              items.shareIconResIds = new int[] {
                  R.drawable.share_facebook,
                  R.drawable.share_whatsapp,
                  R.drawable.share_snapchat
              };
              return items;
            }
            items.shareIds = new int[] {
                100,
                111,
                105
            };
            items.shareTitlesResIds = new int[] {
                R.string.facebook,
                R.string.whatsapp,
                R.string.snapchat
            };
            items.shareIconResIds = new int[] {
                R.drawable.share_facebook,
                R.drawable.share_whatsapp,
                R.drawable.share_snapchat
            };
            return items;
          }
          items.shareIds = new int[] {
              100,
              106,
              101,
              112
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.instagram,
              R.string.twitter,
              R.string.wechat
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.share_instagram,
              R.drawable.share_twitters,
              R.drawable.share_wechat
          };
          return items;
        // 526 gives facebook, whatsapp and copy link for every style.
        case 526:
          items.shareIds = new int[] {
              100,
              111,
              103
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.whatsapp,
              R.string.share_dialog_copy_link
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.share_whatsapp,
              R.drawable.share_copy_link
          };
          return items;
        case 531:
          // 531 with style 0 gives facebook and whatsapp whatever the country, because both
          // branches are identical; any other style gives facebook alone.
          if (style == 0) {
            if (!GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())
                && !GlobalEnv.isTaiwan(GlobalEnv.getIsoCountryCode())
                && !GlobalEnv.isIndonesia(GlobalEnv.getIsoCountryCode())) {
              items.shareIds = new int[] {
                  100,
                  111
              };
              items.shareTitlesResIds = new int[] {
                  R.string.facebook,
                  R.string.whatsapp
              };
              items.shareIconResIds = new int[] {
                  R.drawable.share_facebook,
                  R.drawable.share_whatsapp
              };
              return items;
            }
            items.shareIds = new int[] {
                100,
                111
            };
            items.shareTitlesResIds = new int[] {
                R.string.facebook,
                R.string.whatsapp
            };
            items.shareIconResIds = new int[] {
                R.drawable.share_facebook,
                R.drawable.share_whatsapp
            };
            return items;
          }
          items.shareIds = new int[] {
              100
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook
          };
          return items;
        // 532 and 537 build identical facebook, group and whatsapp lists, and 533 and 534 build
        // identical facebook and whatsapp pairs.
        case 532:
          items.shareIds = new int[] {
              100,
              114,
              111
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.group,
              R.string.whatsapp
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.live_fam_share_ico,
              R.drawable.share_whatsapp
          };
          return items;
        case 533:
          items.shareIds = new int[] {
              100,
              111
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.whatsapp
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.share_whatsapp
          };
          return items;
        case 534:
          items.shareIds = new int[] {
              100,
              111
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.whatsapp
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.share_whatsapp
          };
          return items;
        // 535 and 536 share one list: facebook, group, whatsapp and snapchat.
        case 535:
        case 536:
          items.shareIds = new int[] {
              100,
              114,
              111,
              105
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.group,
              R.string.whatsapp,
              R.string.snapchat
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.live_fam_share_ico,
              R.drawable.share_whatsapp,
              R.drawable.share_snapchat
          };
          return items;
        case 537:
          items.shareIds = new int[] {
              100,
              114,
              111
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook,
              R.string.group,
              R.string.whatsapp
          };
          items.shareIconResIds = new int[] {
              R.drawable.share_facebook,
              R.drawable.live_fam_share_ico,
              R.drawable.share_whatsapp
          };
          return items;
        // Any source not matched above, including zero or negative codes, gets facebook alone with
        // the video_end_fb_share icon.
        default:
          items.shareIds = new int[] {
              100
          };
          items.shareTitlesResIds = new int[] {
              R.string.facebook
          };
          items.shareIconResIds = new int[] {
              R.drawable.video_end_fb_share
          };
          return items;
      }
    }
    // Style 0 gets the full seven-target list; any other style gets group then facebook.
    if (style == 0) {
      items.shareIds = new int[] {
          100,
          114,
          111,
          105,
          118,
          119,
          103
      };
      items.shareTitlesResIds = new int[] {
          R.string.facebook,
          R.string.group,
          R.string.whatsapp,
          R.string.snapchat,
          R.string.email_login_title,
          R.string.permgrouplab_sms,
          R.string.share_dialog_copy_link
      };
      items.shareIconResIds = new int[] {
          R.drawable.share_facebook,
          R.drawable.live_fam_share_ico,
          R.drawable.share_whatsapp,
          R.drawable.share_snapchat,
          R.drawable.login_icon_big_email,
          R.drawable.share_icon_message,
          R.drawable.share_icon_link
      };
    } else {
      items.shareIds = new int[] {
          114,
          100
      };
      items.shareTitlesResIds = new int[] {
          R.string.group,
          R.string.facebook
      };
      items.shareIconResIds = new int[] {
          R.drawable.live_fam_share_ico,
          R.drawable.share_facebook
      };
    }

    return items;
  }

  /**
   * Holder for the three parallel arrays. Its fields start null and stay null unless a branch of
   * getShareConfig assigns them.
   */
  final static class ShareSourceItems {

    public int[] shareIds;
    public int[] shareTitlesResIds;
    public int[] shareIconResIds;

  }

}
