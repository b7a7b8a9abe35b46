/*
 * Plain holder for one session's gifter list and totals, filled by UpLiveDetailsNet.
 */
package com.torrovex.cmvideo.chat.livedetails;

import java.util.ArrayList;

public class UpLiveDetailsData {
    ArrayList<UpLiveDetailsGifterInfo> gifterList;
    long diamonds;
    long fans;
    long star;
    long praise;
    long liveTime;
}
