/*
 * Groups a type code with tag and broadcast lists, and both lists start empty rather than null.
 */
package com.cmcm.homepage.bo;

import java.util.ArrayList;
import java.util.List;

public class FondBo {
    public int type;
    public List<FondTagBo> tags = new ArrayList<>();
    public List<FondBroadcastBo> broadcasts = new ArrayList<>();
}
