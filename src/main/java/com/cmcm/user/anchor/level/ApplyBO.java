/*
 * Declares the property view of an anchor verification application. It holds string codes for the
 * two application kinds (verified and talent), four apply-status codes from "0" to "3", and String
 * accessors for the applicant's area, contact details, picture, remark, per-kind statuses, video
 * link and levels. ApplyStatusMsg builds an instance from the "data" object of its JSON reply
 * through PropertyObjectFactory.
 */
package com.cmcm.user.anchor.level;

import com.tortatra.propertydynimic.data.PropertyObject;

/**
 * Verified Live Process Apply BO
 * 
 */
public interface ApplyBO extends PropertyObject {
	
	String VERIFIED = "v";
	String TALENT = "t";
	
	// Apply status
	String STATUS_NOT_APPLY = "0";
	String STATUS_APPLYING = "1";
	String STATUS_APPLY_APPROVED = "2";
	String STATUS_APPLY_REFUSED = "3";
	
	String access_apply_type(String type, int defaultValue);
    
    String access_area(String area, int defaultValue);

    String access_full_name(String area, int defaultValue);
    String access_email(String area, int defaultValue);
    String access_phone(String area, int defaultValue);
    String access_address(String area, int defaultValue);

    String	access_social_pic(String size, int defaultValue);

    String access_remark(String area, int defaultValue);

    String access_tuid(String area, int defaultValue);

    String access_v_status(String area, int defaultValue);
    String access_t_status(String area, int defaultValue);
    String access_t_video_url(String area, int defaultValue);


    String access_verified_anchor_level(String area, int defaultValue);
    String access_talent_anchor_level(String area, int defaultValue);
}
