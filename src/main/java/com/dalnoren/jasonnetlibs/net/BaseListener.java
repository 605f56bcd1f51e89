/*
 * Three callbacks for one request: two receive the parsed response envelope, and the third
 * receives only an error message.
 */
package com.dalnoren.jasonnetlibs.net;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;

public interface BaseListener {
    void onSuccess(BaseDataBean baseDataBean);

    void onFailure(BaseDataBean baseDataBean);

    void onError(String message);
}
