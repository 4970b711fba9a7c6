package nl.cyrolia.stack.android.backend

object ApiResponseCodes {

  /**
   * HTTP 507 Insufficient Storage, used here for a full stack.
   */
  const val STACK_FULL = 507
  /**
   * Returned when the upload conflicts with a file that already exists.
   */
  const val FILE_ALREADY_EXISTS = 409

}
