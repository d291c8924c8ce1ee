package app.catalog;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

// Mantém o conteúdo fora das barras do sistema, no topo e na base.
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        // Horizontal padding is forced to 0, so any existing left or right padding is overwritten.
        view.setPadding(0, bars.top, 0, bars.bottom);
        // Insets are returned unconsumed so child views still receive them.
        return insets;
    }
}
