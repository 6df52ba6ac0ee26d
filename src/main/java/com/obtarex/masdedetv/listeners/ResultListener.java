/*
 * Delivers the outcome of one operation: either a typed response or a CustomException.
 */
package com.obtarex.masdedetv.listeners;

import com.obtarex.masdedetv.exceptions.CustomException;

public interface ResultListener<T> {

    void onSuccess(T response);

    void onError(CustomException errorDescription);
}
