/*
 * Stand-in, push SDK logging hook (com.xiaomi.a.a.a.a_2): the interface a logger implements to
 * receive the push SDK's log lines, with or without a throwable.
 */
package com.xiaomi.a.a.a;

public interface a_2 {
    void a(String content, Throwable t);

    void a(String content);
}
