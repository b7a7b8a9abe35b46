/*
 * Declares an empty nested interface inside an abstract class with no members.
 */
package com.cmcm.user.ad.presenter;

public abstract class IAdPresenter {
    public interface AdInterface {

    }
}
