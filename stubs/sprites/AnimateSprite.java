/* Stand-in for the sprites particle emitter (outside code, not served by Maven Central). A small
 * working version: an overlay on the activity's content emits the drawable from the centre of the
 * given view with the speed, acceleration, rotation, fade-out and scale set here, for timeToLive ms,
 * animates each particle for timeToLive ms and removes itself at the end. Speeds are px per ms,
 * acceleration px per ms squared, rotation speed degrees per second. */
package sprites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each emit call fixes every particle's start time, velocity and start angle up front, with start
 * times spread evenly over the first timeToLive. One linear ValueAnimator then runs for twice
 * timeToLive, so the last particle can live out its span. On each tick it redraws an overlay view,
 * which draws every particle whose age lies within timeToLive at its position under constant
 * acceleration. An end listener removes the overlay. The setters return this so calls chain.
 */
public class AnimateSprite {
    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<SpriteModifier> modifiers = new ArrayList<>();
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, accelerationX, accelerationY, rotationSpeed;
    private int minAngle, maxAngle;
    private long fadeOut;

    public AnimateSprite(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableRes);
        this.timeToLive = timeToLive;
    }

    public AnimateSprite setSpeedRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
        return this;
    }

    public AnimateSprite setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public AnimateSprite setRotationRange(int minAngle, int maxAngle) {
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public AnimateSprite setRotation(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public AnimateSprite setFadeOut(long millis) {
        fadeOut = millis;
        return this;
    }

    public AnimateSprite addModifier(SpriteModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits particlesPerSecond from the view's centre (at most maxParticles) during timeToLive. */
    public void emit(View view, int particlesPerSecond) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        content.getLocationInWindow(origin);
        final float x0 = at[0] - origin[0] + view.getWidth() / 2f, y0 = at[1] - origin[1] + view.getHeight() / 2f;
        final int count = (int) Math.min(maxParticles, Math.max(1, particlesPerSecond * timeToLive / 1000));
        // per particle: start time, speed x, speed y, start angle
        final float[][] particles = new float[count][];
        for (int i = 0; i < count; i++) {
            particles[i] = new float[]{timeToLive * i / (float) count, minSpeedX + random.nextFloat() * (maxSpeedX - minSpeedX),
                    minSpeedY + random.nextFloat() * (maxSpeedY - minSpeedY), minAngle + random.nextInt(maxAngle - minAngle + 1)};
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 2 * timeToLive).setDuration(2 * timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        final View overlay = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                float now = (Float) animator.getAnimatedValue();
                int w = drawable.getIntrinsicWidth() / 2, h = drawable.getIntrinsicHeight() / 2;
                for (float[] p : particles) {
                    float age = now - p[0];
                    if (age < 0 || age > timeToLive) {
                        continue;
                    }
                    float scale = 1f;
                    for (SpriteModifier m : modifiers) {
                        scale = m.valueAt(age);
                    }
                    canvas.save();
                    canvas.translate(x0 + p[1] * age + accelerationX * age * age / 2, y0 + p[2] * age + accelerationY * age * age / 2);
                    canvas.rotate(p[3] + rotationSpeed * age / 1000f);
                    canvas.scale(scale, scale);
                    drawable.setBounds(-w, -h, w, h);
                    drawable.setAlpha(age < timeToLive - fadeOut ? 255 : (int) (255 * (timeToLive - age) / Math.max(1, fadeOut)));
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        };
        content.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        animator.addUpdateListener(a -> overlay.invalidate());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.removeView(overlay);
            }
        });
        animator.start();
    }
}
