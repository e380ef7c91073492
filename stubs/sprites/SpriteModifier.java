/* Stand-in for the sprites particle emitter's scale modifier (outside code, not served by Maven
 * Central): the scale goes from initialValue to finalValue between startMillis and endMillis of a
 * particle's life. */
package sprites;

public class SpriteModifier {
    private final float initialValue, finalValue;
    private final long startMillis, endMillis;

    public SpriteModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    float valueAt(float age) {
        float f = Math.max(0, Math.min(1, (age - startMillis) / Math.max(1, endMillis - startMillis)));
        return initialValue + (finalValue - initialValue) * f;
    }
}
