/*
 * Holds image-detail state: a list of InsDetailsBo entries and an InsImageListMessage.Result, both
 * created empty with the presenter.
 */
package com.cmcm.user.personal.presenter;

import com.cmcm.user.personal.bo.InsDetailsBo;
import com.cmcm.user.personal.request.InsImageListMessage;

import java.util.ArrayList;
import java.util.List;

public class InsImagePresenter {
    private List<InsDetailsBo> insDetails = new ArrayList();
    private InsImageListMessage.Result result = new InsImageListMessage.Result();
}
