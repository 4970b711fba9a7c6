package nl.cyrolia.stack;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.cyrolia.stack";
  public static final String FILE_PROVIDER_AUTHORITY = "nl.cyrolia.stack.provider";
  public static final String DOCUMENTS_AUTHORITY = "nl.cyrolia.stack.documents";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.2.0";
  public static final int VERSION_CODE = 402000001;
}
