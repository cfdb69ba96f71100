/*
 * Stand-in for the iFlytek logger (not served): keeps the settings that the application gives it.
 */
package com.iflytek.logger;

public class UnicLog {

    private static Builder settings;

    public static void init(Builder builder) {
        settings = builder;
    }

    public static class Builder {
        boolean crashLogEnable;
        boolean nativeEnableIfNotInit;
        String destPath;
        int writeType;
        boolean globalEnable;

        public Builder setCrashLogEnable(boolean crashLogEnable) {
            this.crashLogEnable = crashLogEnable;
            return this;
        }

        public Builder setNativeEnableIfNotInit(boolean nativeEnableIfNotInit) {
            this.nativeEnableIfNotInit = nativeEnableIfNotInit;
            return this;
        }

        public Builder setDestPath(String destPath) {
            this.destPath = destPath;
            return this;
        }

        public Builder setWriteType(int writeType) {
            this.writeType = writeType;
            return this;
        }

        public Builder setGlobalEnable(boolean globalEnable) {
            this.globalEnable = globalEnable;
            return this;
        }
    }
}
