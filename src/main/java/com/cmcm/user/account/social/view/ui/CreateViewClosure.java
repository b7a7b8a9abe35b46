/*
 * Lets the fragment aspect run the real view creation: run passes the fragment stored first in the
 * closure state to EmailBindInputemailFrg.createView.
 */
package com.cmcm.user.account.social.view.ui;

import org.aspectj.runtime.internal.AroundClosure;

public class CreateViewClosure extends AroundClosure {
    public CreateViewClosure(Object[] args) {
        super(args);
    }
    @Override
    public final Object run(Object[] args) {
        return EmailBindInputemailFrg.createView((EmailBindInputemailFrg) this.state[0]);
    }
}
