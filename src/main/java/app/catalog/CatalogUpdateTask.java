package app.catalog;

import android.widget.Toast;

import com.zenledor.cliente.MainActivity;

import java.util.List;

// Aplica os dados sincronizados às telas e exibe o aviso de conclusão do refresh.
public final class CatalogUpdateTask implements Runnable {
    public final MainActivity activity;
    public final List<Group> groups;
    public final boolean showToast;

    public CatalogUpdateTask(MainActivity activity, List<Group> groups, boolean showToast) {
        this.activity = activity;
        this.groups = groups;
        this.showToast = showToast;
    }

    @Override public final void run() {
        // Sem adapter criado ainda, usa o filtro 1.
        GroupListAdapter adapter = activity.groupAdapter;
        // Keeps the filter the user chose across refreshes.
        int filter = adapter == null ? 1 : adapter.filter;
        activity.showGroups(groups, filter);
        // Shows the toast only when the catalog was actually replaced.
        if (showToast) Toast.makeText(activity, "Grupos atualizados.", Toast.LENGTH_SHORT).show();
    }
}
