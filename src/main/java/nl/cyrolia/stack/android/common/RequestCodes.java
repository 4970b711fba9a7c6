/*
 * Integer codes that tag activity results and permission requests so the callbacks can tell which
 * request answered. The thirteen values are all distinct and grouped by hundreds: 100s for picking
 * content, 200 for documents, 300s for storage and media, 400s for the camera.
 */
package nl.cyrolia.stack.android.common;

public class RequestCodes {
    public static final int SELECT_FOLDER       = 110;
    public static final int SELECT_FOLDER_COPY  = 111;
    public static final int SELECT_FOLDER_CUT   = 112;
    public static final int GET_CONTENT        = 100;
    public static final int SELECT_FILE        = 114;

    public static final int DOCUMENTS_PERMISSION_REQUEST        = 200;
    public static final int REQUEST_CODE_CAMERA_PERMISSION      = 400;
    public static final int REQUEST_CODE_CAMERA_PERMISSION_DOCUMENT      = 401;

    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_PICTURE      = 300;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_VIDEO      = 301;

    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_STARTUP = 310;
    public static final int REQUEST_MEDIA_LOCATION_DATA      = 311;

    public static final int WRITE_EXTERNAL_STORAGE_LOGFILE = 320;
}
