/*
 * Chained setup calls that a presenter offers, each returning the presenter for the next call.
 */
package com.dalnoren.jasonnetlibs.net;

import java.util.HashMap;

public interface PresenterInterface {
    MyBasePresenter progressShow(boolean isShowProgress, String message);

    MyBasePresenter addRequestParams(HashMap<String, String> params);

    MyBasePresenter addGetParams(String params);
}
