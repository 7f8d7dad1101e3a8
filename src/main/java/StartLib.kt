/**
 * Empty object whose class locates the running code's directory for main.
 */
object StartLib {

}
