package com.h2m.goal.model.Response;

/**
 * Reply to the push-token registration; only the result is read.
 */
public class RFCMRegister {
    private Result result;

    public Result getResult() {
        return result;
    }
}
