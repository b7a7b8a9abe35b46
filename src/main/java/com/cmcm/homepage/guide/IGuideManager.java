/*
 * Adds destroy to the guide controls; GuideDialog calls it on dismissal.
 */
package com.cmcm.homepage.guide;

public interface IGuideManager extends IGuideControl{

    void destroy();
}
