/*
 * Stand-in for the charge plug-in, which no package registry serves. The game only asks for its
 * single instance; all charging goes through the CMSMS stand-in.
 */
package com.letang.framework.plugin.cz;

public final class LTCharge {

    private static LTCharge instance;

    private LTCharge() {
    }

    public static LTCharge getInstance() {
        if (instance == null) {
            instance = new LTCharge();
        }
        return instance;
    }
}
