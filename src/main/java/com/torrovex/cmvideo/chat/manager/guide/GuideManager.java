/*
 * Declares only empty nested types: an abstract entity holding an empty callback interface.
 */
package com.torrovex.cmvideo.chat.manager.guide;

public class GuideManager {

	public abstract static class GuideEntity {

		public interface GuideEntityCallback {
		}
	}

}
