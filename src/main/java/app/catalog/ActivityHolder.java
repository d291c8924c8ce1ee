package app.catalog;

import com.zenledor.cliente.MainActivity;

// Segura a Activity para publicar resultados de trabalho assíncrono na thread principal.
public final class ActivityHolder {
    /**
     * Keeps a strong reference, so the Activity lives as long as this holder.
     */
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) { this.activity = activity; }
}
