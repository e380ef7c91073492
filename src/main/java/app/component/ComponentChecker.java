package app.component;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Supplies the component names to manage and applies a new enabled state to a single component.
 */
public interface ComponentChecker
{
    /**
     * Returns the names of the components to manage.
     */
    List<String> getComponentNames();

    /**
     * Sets the enabled state of the given component.
     */
    void setComponentState(Context context, ComponentName compName, int state) throws ComponentException;
}
