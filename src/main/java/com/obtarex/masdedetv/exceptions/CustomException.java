/*
 * Checked exception whose message, from either constructor, is returned unchanged by getMessage.
 */
package com.obtarex.masdedetv.exceptions;

public class CustomException extends Exception {

    public CustomException(String message) {
        super(message);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public CustomException(String errorcode, String description){
        super(description);
    }
}
