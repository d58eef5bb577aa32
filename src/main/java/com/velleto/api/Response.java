package com.velleto.api;

import java.util.ArrayList;

public class Response {
    public Head head;
    public Body body;
    /**
     * A copy of body.page.
     */
    public ResponsePage page;

    public static class Head {
        public int code;
        public String message;
    }

    public static class Body {
        /**
         * Maps of the JSON objects, or Strings (the upload's stored path).
         */
        public ArrayList<Object> data;
        public ResponsePage page;
    }

    public static class ResponsePage {
        public int gotoPage;
        public int pageSize;
        public int totalSize;
        public boolean hasNextPage;
    }
}
