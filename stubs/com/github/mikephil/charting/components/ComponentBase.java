// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.ComponentBase): the part
// of a chart (axis, legend, description) that can be switched on or off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
