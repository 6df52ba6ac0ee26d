/*
 * Pairs the APIDescriptors of a call with its APIResult; both stay null until set.
 */
package com.obtarex.masdedetv.model;

public class APIResponse {

    private APIDescriptors descriptors;
    private APIResult result;

    public APIDescriptors getDescriptors() {
        return descriptors;
    }

    public APIResult getResult() {
        return result;
    }

    public void setDescriptors(APIDescriptors descriptors) {
        this.descriptors = descriptors;
    }

    public void setResult(APIResult result) {
        this.result = result;
    }
}
