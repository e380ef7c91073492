/* Stand-in for the obfuscated toast builder library's duration (outside code, not served by Maven Central). */
package bl;

import android.widget.Toast;

/** How long the toast stays. */
public enum b_2 {
    LONG(Toast.LENGTH_LONG);

    final int duration;

    b_2(int duration) {
        this.duration = duration;
    }
}
