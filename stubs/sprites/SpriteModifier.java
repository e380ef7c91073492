/* Stand-in for the sprites particle emitter's scale modifier (outside code, not served by Maven
 * Central). Declarations only for now; the working stand-in comes with issue 6. */
package sprites;

public class SpriteModifier {

    public SpriteModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
    }
}
