/*
 * Turns the catalog's groups into paged cards. setFilter copies allGroups into filtered for the
 * chosen tab (1 all, 2 newest verifiedAt first, 3 only ids in favoriteIds) and then calls
 * changePage, which clamps page, writes the activity's page text and makes the list ask again.
 * getCount and getItem then read filtered starting at page * pageSize. getView builds each card
 * with its photo handed to loadPhoto and three buttons whose clicks go to GroupActionListener with
 * the button's index.
 */
package app.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenledor.cliente.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

// Cartões dos grupos: filtro da aba (1 todos, 2 recentes, 3 favoritos) e paginação.
public final class GroupListAdapter extends BaseAdapter {
    /**
     * Four cards a page: seven groups make one page of 4 and one of 3.
     */
    public static final int pageSize = 4;

    public final MainActivity activity;
    // Preferências "favorites", com os ids favoritos sob "ids".
    public final SharedPreferences prefs;
    /**
     * A separate HashSet filled from the stored one and keyed by Long.toString of the group id;
     * setFilter and getView both read it.
     */
    public final HashSet<String> favoriteIds;
    public final ArrayList<Group> allGroups = new ArrayList<>();
    // Os grupos que passam pelo filtro atual, na ordem exibida.
    public final ArrayList<Group> filtered = new ArrayList<>();
    public final ImageLoader imageLoader = new ImageLoader();
    public int filter = 1;
    // Página atual, contando de 0.
    public int page = 0;

    public GroupListAdapter(Context context, MainActivity activity) {
        this.activity = activity;
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        favoriteIds = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
    }

    /**
     * Rebuilds the visible list. Only a different filter goes back to the first page; the same
     * filter keeps the page, pulled back inside the range if the list shrank.
     */
    public final void setFilter(int filter) {
        if (filter != this.filter) page = 0;
        this.filter = filter;
        filtered.clear();
        for (Group group : allGroups) {
            // Filter 3 keeps only saved favourites; 1, 2 and any other value keep every group.
            if (filter != 3 || favoriteIds.contains(Long.toString(group.id))) filtered.add(group);
        }
        // Recentes: verifiedAt mais novo primeiro (datas ISO comparam como texto).
        if (filter == 2) Collections.sort(filtered, Collections.reverseOrder(Comparator.comparing((Group group) -> group.verifiedAt)));
        // A step of 0 only clamps: on the second page (page 1) with 3 groups left, pages becomes 1
        // and page drops to 0.
        changePage(0);
    }

    /**
     * Moves by the given number of pages, never before the first or past the last.
     */
    public final void changePage(int step) {
        // Ceiling division, with a minimum of 1: 7 groups give (7 + 3) / 4 = 2 pages, and an empty
        // list still counts as one, so page stays 0 and the text reads "Página 1 de 1".
        int pages = Math.max(1, (filtered.size() + pageSize - 1) / pageSize);
        // Clamped to 0..pages - 1, so a step past either end changes nothing.
        page = Math.max(0, Math.min(pages - 1, page + step));
        activity.pageText.setText(String.format(Locale.getDefault(), "Página %d de %d", page + 1, pages));
        notifyDataSetChanged();
    }

    /**
     * What is left after the earlier pages, capped at pageSize: on page 1 with 7 groups, min(4, 7
     * - 4) = 3, and an empty list gives 0. This relies on changePage having kept page in range.
     */
    @Override public final int getCount() { return Math.min(pageSize, filtered.size() - page * pageSize); }
    @Override public final Group getItem(int position) { return filtered.get(page * pageSize + position); }
    @Override public final long getItemId(int position) { return getItem(position).id; }

    /**
     * Builds a fresh view on each call. The tests' photo helper walks the nesting item > card >
     * top > photo, and the texts in layout order are title, details and the three buttons, so
     * reordering children changes what the tests read.
     */
    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        Group group = getItem(position);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(activity.dp(12), activity.dp(12), activity.dp(12), activity.dp(12));
        card.setBackground(activity.boxBackground(Color.WHITE, 16, Color.rgb(190, 226, 202), 1));

        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        card.addView(top, MainActivity.matchWidthParams());
        CircleImageView photo = new CircleImageView(activity);
        photo.setScaleType(CircleImageView.ScaleType.CENTER_CROP);
        // The oval set as the photo's background stays until ImageLoadedCallback removes it after
        // a load.
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(MainActivity.colorPrimaryLight);
        photo.setBackground(placeholder);
        top.addView(photo, new LinearLayout.LayoutParams(activity.dp(52), activity.dp(52)));
        loadPhoto(group.photo, photo);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsParams.setMargins(activity.dp(11), 0, 0, 0);
        top.addView(texts, textsParams);
        texts.addView(activity.makeLabel(group.title, 16, MainActivity.colorText, true), MainActivity.matchWidthParams());
        String details = String.format(Locale.getDefault(), "%d membros", group.members);
        // An empty verifiedAt leaves only the member count, e.g. "40 membros".
        if (!group.verifiedAt.isEmpty()) details += "  •  verificado em " + group.verifiedAt;
        texts.addView(activity.makeLabel(details, 12, MainActivity.colorMuted, false), MainActivity.matchWidthParams());

        LinearLayout actions = new LinearLayout(activity);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams actionsParams = MainActivity.matchWidthParams();
        actionsParams.setMargins(0, activity.dp(10), 0, 0);
        card.addView(actions, actionsParams);
        // Read when the card is built, so a toggle shows only once the list redraws.
        boolean favorite = favoriteIds.contains(Long.toString(group.id));
        Button favoriteButton = activity.makeActionButton(favorite ? "★ Favorito" : "☆ Favoritar");
        // Favorito em dourado com texto escuro; fora dos favoritos, branco com texto verde.
        favoriteButton.setTextColor(favorite ? MainActivity.colorText : MainActivity.colorPrimary);
        favoriteButton.setBackground(activity.boxBackground(favorite ? Color.rgb(255, 214, 92) : Color.WHITE, 12, MainActivity.colorPrimary, 1));
        // The array order sets each button's action index for GroupActionListener: 0 Entrar, 1
        // Copiar link, 2 favourite.
        Button[] buttons = { activity.makeActionButton("Entrar"), activity.makeActionButton("Copiar link"), favoriteButton };
        for (int action = 0; action < buttons.length; action++) {
            buttons[action].setOnClickListener(new GroupActionListener(this, group, action));
            buttons[action].setPadding(activity.dp(6), activity.dp(9), activity.dp(6), activity.dp(9));
            actions.addView(buttons[action], activity.weightParams());
        }

        LinearLayout item = new LinearLayout(activity);
        item.setPadding(0, 0, 0, activity.dp(10));
        item.addView(card, MainActivity.matchWidthParams());
        return item;
    }

    /**
     * Only https photos on a listed host are fetched; any other keeps the placeholder.
     */
    public final void loadPhoto(String url, CircleImageView view) {
        Uri uri = Uri.parse(url);
        // Scheme and host must match exactly. A mismatch returns before the cache or the executor
        // is touched, so the placeholder stays.
        if (!"https".equals(uri.getScheme()) || !ImageLoader.allowedHosts.contains(uri.getHost())) return;
        ImageLoadedCallback callback = new ImageLoadedCallback(view);
        // A cached bitmap is set at once, and the callback removes the placeholder without going
        // through the executor.
        Bitmap cached = imageLoader.memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            callback.run();
            return;
        }
        // The view is tagged with the URL it now waits for. ImageLoadTask gets the loader, URL,
        // view and callback and runs on the loader's executor.
        view.setTag(url);
        imageLoader.executor.execute(new ImageLoadTask(imageLoader, url, view, callback));
    }
}
