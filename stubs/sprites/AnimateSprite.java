/* Stand-in for the sprites particle emitter (outside code, not served by Maven Central).
 * Declarations only for now: it emits nothing; the working stand-in comes with issue 6. */
package sprites;

import android.app.Activity;
import android.view.View;

public class AnimateSprite {

    public AnimateSprite(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
    }

    public AnimateSprite setSpeedRange(float minX, float maxX, float minY, float maxY) {
        return this;
    }

    public AnimateSprite setAcceleration(float acceleration, int angle) {
        return this;
    }

    public AnimateSprite setRotationRange(int minAngle, int maxAngle) {
        return this;
    }

    public AnimateSprite setRotation(float rotationSpeed) {
        return this;
    }

    public AnimateSprite setFadeOut(long millis) {
        return this;
    }

    public AnimateSprite addModifier(SpriteModifier modifier) {
        return this;
    }

    public void emit(View view, int particlesPerSecond) {
    }
}
