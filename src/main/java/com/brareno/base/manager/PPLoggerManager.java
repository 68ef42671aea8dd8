/*
 * Returns a new PPLogger on every call, tagged with the class's simple name.
 */
package com.brareno.base.manager;

import com.brareno.base.util.PPLogger;

public class PPLoggerManager {

    public static PPLogger getLogger(Class<?> clazz) {
        return new PPLogger(clazz.getSimpleName());
    }
}
