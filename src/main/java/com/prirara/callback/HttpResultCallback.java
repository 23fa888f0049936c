/*
 * Interface for reporting a request's outcome: success, cancellation, or an error with one of the
 * string codes below, each tagged with the caller's request code and extra bundle.
 */
package com.prirara.callback;

import android.os.Bundle;

public interface HttpResultCallback {

    String ERROR_CODE_NET = "-1";

    String ERROR_CODE_NO_LOGIN = "-4";

    String ERROR_CODE_DATA_NULL = "-2";

    String ERROR_CODE_DATA = "-3";

    String ERROR_CODE_UNKNOWN = "-100";

    String ERROR_CODE_REQUEST = "-5";


    void onCancel(int requestCode, Bundle extraInfo);

    void onRequestSuccess(Object result, int requestCode, Bundle extraInfo);

    void onError(String errorCode, String errorMsg, int requestCode, Bundle extraInfo);

}
