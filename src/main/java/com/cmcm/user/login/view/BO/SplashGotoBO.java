/*
 * Pairs an integer goto type with its string content, both set at construction.
 */
package com.cmcm.user.login.view.BO;

public class SplashGotoBO {
	public String gotoContent;
	public int gotoType;
	
	public SplashGotoBO(int gotoType, String gotoContent) {
		this.gotoType = gotoType;
		this.gotoContent = gotoContent;
	}
}
