/*
 * Stand-in for the MobileX hybrid library (not served): result codes and their messages.
 */
package com.iflytek.mobilex.hybrid;

import java.util.HashMap;
import java.util.Map;

public class Result {

    private static final Map<Integer, ResultMessage> messages = new HashMap<>();

    public static void add(int code, ResultMessage message) {
        messages.put(code, message);
    }

    public static ResultMessage get(int code) {
        return messages.get(code);
    }

    public static class ResultMessage {
        public final String name;
        public final String message;

        public ResultMessage(String name, String message) {
            this.name = name;
            this.message = message;
        }
    }
}
