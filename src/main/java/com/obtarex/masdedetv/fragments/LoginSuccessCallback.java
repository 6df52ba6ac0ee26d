/*
 * Collects the outcome of MegaDedeProvider.submitLogin for LoginTask: a true or false success flag
 * goes into a shared array, and a failure goes onto the task's error field.
 */
package com.obtarex.masdedetv.fragments;

import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;

class LoginSuccessCallback implements ResultListener<Boolean> {
    /**
     * Records the login result, or the error, on the parent task.
     */

    final boolean[] loginSuccess;
    final LoginTask parentTask;
    /**
     * The array is owned by LoginTask.doInBackground, which reads slot 0 straight after
     * submitLogin returns.
     */
    LoginSuccessCallback(LoginTask parentTask, boolean[] loginSuccess){
        this.parentTask= parentTask;
        this.loginSuccess = loginSuccess;
    }
    @Override
    public void onSuccess(Boolean success) {
        this.loginSuccess[0] = success;
    }

    @Override
    public void onError(CustomException e) {
        // A non-null error makes LoginTask.onPostExecute show the message and fetch a new captcha.
        this.parentTask.error = e;
    }
}
