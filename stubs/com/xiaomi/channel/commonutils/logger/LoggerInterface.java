/*
 * Stand-in, push SDK logging hook (com.xiaomi.channel.commonutils.logger): the interface a logger
 * implements to receive the push SDK's log lines, with or without a throwable.
 */
package com.xiaomi.channel.commonutils.logger;

/**
 * Unlike the Xiaomi SDK interface, this stub declares no setTag(String).
 */
public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
