/* Stand-in for the obfuscated toast builder library (outside code, not served by Maven Central). */
package bl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds one android.widget.Toast from the calls made before a(): context (and a view of one's own,
 * or null for a text view), style and background colour, text, duration.
 */
public class c_2 {
    private static Context context;
    private static View view;
    private static d_2 style;
    private static int color;
    private static String text;
    private static b_2 duration;

    public static void a(Context context, View view) {
        c_2.context = context;
        c_2.view = view;
    }

    public static void a(d_2 style, int color) {
        c_2.style = style;
        c_2.color = color;
    }

    public static void a(String text) {
        c_2.text = text;
    }

    public static void a(b_2 duration) {
        c_2.duration = duration;
    }

    public static void a() {
        View toastView = view;
        if (toastView == null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            toastView = textView;
        }
        if (style == d_2.CUSTOM) {
            toastView.setBackgroundColor(color);
        }
        Toast toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(duration == null ? Toast.LENGTH_SHORT : duration.duration);
        toast.show();
    }
}
