/* Stand-in for the toast builder library's style (outside code, not served by Maven Central). */
package bl;

/** Toast style; CUSTOM paints the background in the colour given with it. */
public enum ToastStyle {
    CUSTOM
}
