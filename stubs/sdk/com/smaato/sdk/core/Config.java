// Stand-in for the Smaato SDK (no Smaato here): start-up settings, which nothing reads, so they
// are not kept.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public final class Config {
    private Config() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setLogLevel(LogLevel logLevel) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
