/*
 * Each listener is created for one card and one action: 0 joins, 1 copies and any other value
 * toggles a favorite. Joining reads the premium flag and today's set of opened ids from the
 * activity's AccessStore. It records the group id for non-premium users, refreshes the quota
 * label, then opens the link. Favorites live in the adapter's favoriteIds set and are mirrored to
 * its preferences under ids.
 */
package app.catalog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zenledor.cliente.MainActivity;

import java.util.HashSet;

// Ações por cartão: entrar no grupo (com limite diário gratuito), copiar link e favoritar.
public final class GroupActionListener implements View.OnClickListener {
    public final int action;
    public final GroupListAdapter owner;
    public final Group group;

    public GroupActionListener(GroupListAdapter owner, Group group, int action) {
        this.action = action;
        this.owner = owner;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: { // Entrar — limite de grupos diferentes por dia sem Premium
                MainActivity activity = owner.activity;
                AccessStore tracker = activity.accessTracker;
                boolean premium = ((SharedPreferences) tracker.store).getBoolean("premium_active", false);
                long groupId = group.id;
                // A user with 5 ids already recorded can still reopen any of them, but a sixth
                // distinct group is refused.
                boolean allowed = premium
                        || tracker.openedGroups().contains(Long.toString(groupId))
                        || tracker.openedGroups().size() < 5;
                if (!allowed) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Limite gratuito atingido")
                            .setMessage("Você já abriu 5 grupos diferentes hoje. Para acessar grupos ilimitados, é necessário manter a assinatura Premium de R$ 9,90 por mês.")
                            .setNegativeButton("Agora não", null)
                            .setPositiveButton("Entendi", null)
                            .show();
                    break;
                }
                // Premium users are not tracked, so their opens never fill the day's set.
                if (!((SharedPreferences) tracker.store).getBoolean("premium_active", false)) {
                    HashSet<String> opened = tracker.openedGroups();
                    // The id is recorded before any open attempt, so it counts even when no app
                    // opens the link; adding an id that is already there leaves the set unchanged.
                    opened.add(Long.toString(groupId));
                    ((SharedPreferences) tracker.store).edit().putStringSet(AccessStore.openedKey(), opened).apply();
                }
                activity.updateQuotaLabel();
                String link = group.link;
                // Tries the consumer package, then the business package, and falls back to a plain
                // view intent only when openInApp returns false for both.
                if (!activity.openInApp(link, "com.whatsapp")
                        && !activity.openInApp(link, "com.whatsapp.w4b")) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "Não foi possível abrir o WhatsApp.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 1: { // Copiar link do grupo
                Context ctx = owner.activity;
                ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("Link do grupo", group.link));
                Toast.makeText(ctx, "Link copiado.", Toast.LENGTH_SHORT).show();
                break;
            }
            default: { // Favoritar / desfavoritar
                String groupId = Long.toString(group.id);
                HashSet<String> favoriteIds = owner.favoriteIds;
                // add returns false when the id is already present, and the same tap then removes
                // it, so each tap toggles.
                if (!favoriteIds.add(groupId)) favoriteIds.remove(groupId);
                // A copy is saved, so later changes to favoriteIds do not alter the set handed to
                // the editor.
                owner.prefs.edit().putStringSet("ids", new HashSet<>(favoriteIds)).apply();
                // Re-applying the current filter refreshes the list with the changed favorites.
                owner.setFilter(owner.filter);
                break;
            }
        }
    }
}
