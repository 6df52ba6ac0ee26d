/*
 * Pairs an APIDescriptors with an APIResult as one object; each stays null until set or bound.
 */
package com.fentalin.resolver.model.streamingServers;

import androidx.annotation.Keep;

@Keep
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
