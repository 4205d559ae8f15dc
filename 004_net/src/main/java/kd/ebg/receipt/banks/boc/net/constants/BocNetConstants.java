/*
 * Holds the version identifier and the key name for a login access token.
 */
package kd.ebg.receipt.banks.boc.net.constants;

public class BocNetConstants {

    public static final String VERSION_ID = "BOC_NET";


    public static final String LOGIN_ACCESS_TOKEN_KEY = "_token";
}
