/*
 * Holds the app's JPush message permission name as a constant.
 */
package com.alvivel.hudong_meidian;

public final class Manifest {

    public static final class permission {
    	
    	public static final String JPUSH_MESSAGE = "com.alvivel.hudong_meidian.permission.JPUSH_MESSAGE";

    }
}
