/*
 * Each tab view gets its own listener holding its index, and selectTab receives that index on
 * every click.
 */
package app.catalog;

import android.view.View;

import com.zenledor.cliente.MainActivity;

// Delega a seleção da aba à Activity.
public final class ItemClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int index;

    public ItemClickListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override public final void onClick(View v) { activity.selectTab(index); }
}
