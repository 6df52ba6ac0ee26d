/*
 * Receives the per-user token requested by LoginTask and stores it on that task for onPostExecute
 * to save. Errors are only posted to the main thread and do not stop the login.
 */
package com.obtarex.masdedetv.fragments;

import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;

class TokenCallback implements ResultListener<String> {
    /**
     * Stores the token received for the logged-in user on the parent task.
     */

    final LoginTask parentTask;
    TokenCallback(LoginTask parentTask){
        this.parentTask = parentTask;
    }
    @Override
    public void onSuccess(String data) {
        // The token may stay null if this is never called, and in that case it is passed to
        // AppUtils.decryptRsa as it is.
        this.parentTask.token = data;
    }

    @Override
    public void onError(CustomException e) {
        // Unlike LoginSuccessCallback, this leaves parentTask.error untouched, so the login still
        // counts as successful.
        AppUtils.postErrorToMain(e);
    }
}
