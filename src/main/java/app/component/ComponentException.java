package app.component;

/**
 * Thrown when a component's enabled state cannot be applied.
 */
public class ComponentException extends Exception {
}
