/*
 * Reads activity.groupAdapter on each click, so the adapter must exist before either button is
 * tapped. changePage receives a step of -1 or +1.
 */
package app.catalog;

import android.view.View;

import com.zenledor.cliente.MainActivity;

// Avança/volta uma página no grid de grupos: 0 volta, qualquer outro valor avança.
public final class PageStepClickListener implements View.OnClickListener {
    public final int direction;
    public final MainActivity activity;

    public PageStepClickListener(MainActivity activity, int direction) {
        this.direction = direction;
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        switch (direction) {
            case 0:
                activity.groupAdapter.changePage(-1);
                return;
            default:
                activity.groupAdapter.changePage(1);
                return;
        }
    }
}
