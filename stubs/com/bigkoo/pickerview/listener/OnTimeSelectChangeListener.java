/*
 * Stand-in, picker library (com.a.a.*): time picker listener called whenever a wheel turns,
 * with the date the wheels now show.
 */
package com.a.a.d;

import java.util.Date;

public interface f {
    void a(Date date);
}
