/* Stand-in for the toast builder library's duration (outside code, not served by Maven Central). */
package bl;

import android.widget.Toast;

/** How long the toast stays. */
public enum ToastDuration {
    LONG(Toast.LENGTH_LONG);

    final int duration;

    ToastDuration(int duration) {
        this.duration = duration;
    }
}
