// Stand-in for Google Maps (not available here): the switches of the map's controls and
// gestures. The stand-in draws no controls, so it only keeps them.
package com.google.android.gms.maps;

public class UiSettings {
    private final boolean[] switches = new boolean[9];

    // Switches the first control or gesture on or off.
    public void a(boolean enabled) { switches[0] = enabled; }

    // Switches the second control or gesture on or off.
    public void b(boolean enabled) { switches[1] = enabled; }

    // Switches the third control or gesture on or off.
    public void c(boolean enabled) { switches[2] = enabled; }

    // Switches the fourth control or gesture on or off.
    public void d(boolean enabled) { switches[3] = enabled; }

    // Switches the fifth control or gesture on or off.
    public void e(boolean enabled) { switches[4] = enabled; }

    // Switches the sixth control or gesture on or off.
    public void f(boolean enabled) { switches[5] = enabled; }

    // Switches the seventh control or gesture on or off.
    public void g(boolean enabled) { switches[6] = enabled; }

    // Switches the eighth control or gesture on or off.
    public void h(boolean enabled) { switches[7] = enabled; }

    // Switches the ninth control or gesture on or off.
    public void i(boolean enabled) { switches[8] = enabled; }
}
