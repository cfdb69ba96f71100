/*
 * Stand-in for the iFlytek logger (not served): takes the settings that the application gives it
 * and writes no log.
 */
package com.iflytek.logger;

public class UnicLog {

    public static void init(Builder builder) {
    }

    public static class Builder {
        public Builder setCrashLogEnable(boolean crashLogEnable) {
            return this;
        }

        public Builder setNativeEnableIfNotInit(boolean nativeEnableIfNotInit) {
            return this;
        }

        public Builder setDestPath(String destPath) {
            return this;
        }

        public Builder setWriteType(int writeType) {
            return this;
        }

        public Builder setGlobalEnable(boolean globalEnable) {
            return this;
        }
    }
}
