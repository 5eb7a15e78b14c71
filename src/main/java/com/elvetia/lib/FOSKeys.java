/*
 * String keys shared by config maps, face status maps, the server request and result maps.
 */
package com.elvetia.lib;

public class FOSKeys {

    public static final String KEY_FACE_NUM = "faceNum";

    public static final String KEY_AREA_LARGE = "area_large";
    public static final String KEY_AREA_SMALL = "area_small";
    public static final String KEY_BRIGHT = "bright";
    public static final String KEY_DARK = "dark";
    public static final String KEY_IS_DETECTED_FACE = "is_detected_face";
    public static final String KEY_IS_MULTI_FACE = "is_multi_face";
    public static final String KEY_IS_RANGE = "is_range";

    public static final String KEY_CODE = "code";
    /**
     * Unlike its neighbours, this holds the value "0" rather than a key name.
     */
    public static final String KEY_SUCCEED = "0";
    public static final String KEY_ERROR_MSG = "errorMsg";
    public static final String KEY_JSON_OBJECT = "jsonObject";
    /**
     * A network response map holds its raw JSON text under this key, and FOSAuthenticator parses
     * that text.
     */
    public static final String KEY_JSON_STRING = "rawJSONString";

    public static final String KEY_FACE_STATUS = "faceStatus";

    public static final String KEY_MOVEMENT = "movement";
    public static final String KEY_POSTURE = "posture";
    public static final String KEY_MOUTH = "mouth";


    /**
     * When a controller finish result has an entry under this key, FOSAuthenticator reports it
     * without posting.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_DATA = "data";
    public static final String KEY_DESC = "desc";

    public static final String KEY_SERVER = "server";

    /**
     * FOSAuthenticator reads these six identity keys from config and writes each one into the
     * encrypted JSON payload. Terminal and member ids also go out as plain form fields.
     */
    public static final String KEY_TERMINAL_ID = "terminal_id";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_TRANS_ID = "trans_id";
    public static final String KEY_TRADE_DATE = "trade_date";
    public static final String KEY_ID_CARD = "id_card";
    public static final String KEY_ID_HOLDER = "id_holder";
    /**
     * The certificate name and password used for the RSA step, read from config and not posted.
     */
    public static final String KEY_CER_NAME = "cer_name";
    public static final String KEY_CER_PASSWORD = "cer_password";

    public static final String KEY_SUCCESS = "success";
    public static final String KEY_FACE_COUNT = "faceCount";

}
