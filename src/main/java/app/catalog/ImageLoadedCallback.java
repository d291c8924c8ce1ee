package app.catalog;

// Chamado por ImageLoadTask depois que a foto do cartão é aplicada: encerra o placeholder.
public final class ImageLoadedCallback {
    /**
     * The card's photo view; its background is the placeholder that run() clears.
     */
    public final CircleImageView view;

    public ImageLoadedCallback(CircleImageView view) { this.view = view; }

    /**
     * The placeholder is the view's round background, so removing it leaves only the photo.
     */
    public final void run() { view.setBackground(null); }
}
