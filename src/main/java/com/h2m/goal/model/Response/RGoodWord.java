package com.h2m.goal.model.Response;

/**
 * Reply to the good word request, shown on the first screen.
 */
public class RGoodWord {
    private Result result;
    private Param param;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public static class Param {
        private String good_word;

        public String getGood_word() {
            return good_word;
        }
    }
}
