// Stand-in for the Smaato SDK (no Smaato here): log levels.
package com.smaato.sdk.core.log;

public enum LogLevel {
    INFO
}
