/*
 * Holds one constant string key and cannot be instantiated.
 */
package com.brivador.game.common;

public final class BrivadorAppDefine {
    private BrivadorAppDefine() {
    }

    public  static final String EXTRA_LOGIN_REFERER_USER_RESULT = "loginActivityRefererUserOnResult";
}
