/*
 * Builds the main screen entirely in code: a header with the brand, a card with the group count, a
 * quota line, three filter tabs, the group list and a pager. On creation it shows the locally
 * stored groups at once. If the last sync is under a day old, it reuses them through an update
 * task on the UI thread; otherwise it runs a sync task on the repository's executor. A version
 * check also runs on the executor held by backgroundTasks. showGroups and selectTab are public and
 * rely on groupAdapter being set, so the listeners and tasks that receive this activity can push
 * data and filter changes back into the screen.
 */
package com.zenledor.cliente;

import app.catalog.AccessStore;
import app.catalog.ActivityHolder;
import app.catalog.CatalogRepository;
import app.catalog.CatalogSyncTask;
import app.catalog.CatalogUpdateTask;
import app.catalog.Group;
import app.catalog.GroupListAdapter;
import app.catalog.InsetsListener;
import app.catalog.ItemClickListener;
import app.catalog.PageStepClickListener;
import app.catalog.VersionCheckTask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/** Tela principal com a marca, o catálogo de grupos, filtros e paginação. */
public final class MainActivity extends Activity {
    /**
     * Palette kept as public static constants; every color used for tabs, buttons and backgrounds
     * below comes from here or from inline rgb values, and other classes can read them without an
     * instance.
     */
    public static final int colorPrimary = Color.rgb(7, 94, 50);
    public static final int colorPrimaryLight = Color.rgb(18, 136, 76);
    public static final int colorSurface = Color.rgb(232, 247, 237);
    public static final int colorBackground = Color.rgb(244, 250, 246);
    public static final int colorText = Color.rgb(23, 59, 40);
    public static final int colorMuted = Color.rgb(96, 122, 105);

    /**
     * Supplies the stored groups, the Context used to open "catalog_state", and the executor the
     * sync task runs on.
     */
    public CatalogRepository repository;
    /**
     * Built with the no-argument constructor; its store is cast to ExecutorService in onCreate, so
     * it must hold one for the version check to be submitted.
     */
    public AccessStore backgroundTasks;
    /**
     * Built with this Context; its store is cast to SharedPreferences in updateQuotaLabel, where
     * it supplies the premium flag and the opened-groups count.
     */
    public AccessStore accessTracker;

    public GroupListAdapter groupAdapter;
    public Button tabAll;
    public Button tabRecent;
    public Button tabFavorites;
    public Button nextButton;
    public Button prevButton;
    public ListView groupList;
    public TextView emptyText;
    public TextView groupCountText;
    public TextView quotaText;
    public TextView pageText;

    /**
     * The order of steps matters: accessTracker and quotaText must exist before updateQuotaLabel,
     * and the adapter must exist before selectTab and showGroups, or those calls skip the adapter.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(colorPrimary);
        window.setNavigationBarColor(Color.WHITE);
        // The light-navigation-bar flag gives dark navigation icons, so they stay visible on the
        // white bar set just above; it is applied only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        repository = new CatalogRepository(this);
        backgroundTasks = new AccessStore();
        accessTracker = new AccessStore(this);

        LinearLayout outer = new LinearLayout(this);
        outer.setOrientation(LinearLayout.VERTICAL);
        outer.setBackgroundColor(colorBackground);
        // The insets listener is attached only from Android R; on older versions the root gets no
        // insets handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) outer.setOnApplyWindowInsetsListener(new InsetsListener());

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(15), dp(10), dp(17), dp(11));
        // A radius of 0 gives square corners on a gradient from a darker green to the primary
        // color.
        header.setBackground(roundedBackground(Color.rgb(4, 67, 36), colorPrimary, 0));
        outer.addView(header, matchWidthParams());

        ImageView brandMark = new ImageView(this);
        brandMark.setImageResource(R.drawable.brand_logo_mark);
        brandMark.setScaleType(ImageView.ScaleType.FIT_CENTER);
        brandMark.setContentDescription("Grupos de Vendas");
        header.addView(brandMark, new LinearLayout.LayoutParams(dp(62), dp(62)));

        LinearLayout headerText = new LinearLayout(this);
        headerText.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the text column take whatever header width is left after the
        // 62dp logo.
        LinearLayout.LayoutParams textWrapParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textWrapParams.setMargins(dp(11), 0, 0, 0);
        header.addView(headerText, textWrapParams);
        headerText.addView(makeLabel("Grupos de Vendas", 22, Color.WHITE, true), matchWidthParams());
        headerText.addView(makeLabel("COMPRAS  •  OFERTAS  •  COMÉRCIO", 10, Color.rgb(197, 239, 211), true), matchWidthParams());

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(14), dp(13), dp(14), dp(8));
        // Height 0 with weight 1 lets the body fill the screen below the header; the list uses the
        // same trick inside the body, so the pager stays at the bottom.
        outer.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout stats = new LinearLayout(this);
        stats.setOrientation(LinearLayout.VERTICAL);
        stats.setGravity(Gravity.CENTER);
        stats.setPadding(dp(14), dp(14), dp(14), dp(14));
        stats.setBackground(roundedBackground(colorPrimary, colorPrimaryLight, 20));
        stats.setElevation(dp(3));
        TextView statsLabel = makeLabel("CATÁLOGO ATIVO  •  TOTAL DE GRUPOS", 11, Color.rgb(214, 247, 225), true);
        statsLabel.setGravity(Gravity.CENTER);
        stats.addView(statsLabel, matchWidthParams());
        groupCountText = makeLabel("0 GRUPOS", 34, Color.WHITE, true);
        groupCountText.setGravity(Gravity.CENTER);
        stats.addView(groupCountText, matchWidthParams());
        body.addView(stats, matchWidthParams());

        TextView update = makeLabel("✓  Atualizados todos os dias • somente grupos de vendas", 12, colorPrimary, true);
        update.setGravity(Gravity.CENTER);
        update.setPadding(dp(9), dp(10), dp(9), dp(10));
        update.setBackground(boxBackground(colorSurface, 12, 0, 0));
        LinearLayout.LayoutParams updateParams = matchWidthParams();
        updateParams.setMargins(0, dp(10), 0, dp(7));
        body.addView(update, updateParams);

        quotaText = makeLabel("", 11, colorMuted, true);
        quotaText.setGravity(Gravity.CENTER);
        body.addView(quotaText, matchWidthParams());
        updateQuotaLabel();

        LinearLayout tabs = new LinearLayout(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tabsParams = matchWidthParams(); tabsParams.setMargins(0, dp(9), 0, dp(9)); body.addView(tabs, tabsParams);
        // Filter codes 1, 2 and 3 are the values selectTab compares against for these three tabs,
        // and each button's click listener receives the same code.
        tabAll = makeNavButton("Todos", 1);
        tabRecent = makeNavButton("Recentes", 2);
        tabFavorites = makeNavButton("Favoritos", 3);
        tabs.addView(tabAll, weightParams()); tabs.addView(tabRecent, weightParams()); tabs.addView(tabFavorites, weightParams());

        groupList = new ListView(this); groupList.setDivider(null); groupList.setDividerHeight(0); groupList.setClipToPadding(false); groupList.setPadding(0, dp(2), 0, dp(8)); groupList.setVerticalScrollBarEnabled(false); body.addView(groupList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // setEmptyView makes the ListView show this label in place of itself when the adapter has
        // no rows, so it starts hidden here.
        emptyText = makeLabel("Nenhum grupo disponível.", 15, colorMuted, false); emptyText.setGravity(Gravity.CENTER); emptyText.setVisibility(View.GONE); body.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));

        LinearLayout pager = new LinearLayout(this); pager.setOrientation(LinearLayout.HORIZONTAL); pager.setGravity(Gravity.CENTER_VERTICAL); pager.setPadding(dp(4), dp(7), dp(4), dp(2));
        prevButton = makeActionButton("‹  Anterior"); nextButton = makeActionButton("Próxima  ›"); pageText = makeLabel("Página 1 de 1", 12, colorText, true); pageText.setGravity(Gravity.CENTER);
        pager.addView(prevButton, new LinearLayout.LayoutParams(0, dp(43), 1)); LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(0, dp(43), .9f); pageParams.setMargins(dp(7),0,dp(7),0); pager.addView(pageText, pageParams); pager.addView(nextButton, new LinearLayout.LayoutParams(0, dp(43), 1)); body.addView(pager, matchWidthParams());

        groupAdapter = new GroupListAdapter(this, this); groupList.setAdapter(groupAdapter); groupList.setEmptyView(emptyText);
        // The second argument, 0 or 1, is what distinguishes the previous and next buttons for the
        // shared listener class.
        prevButton.setOnClickListener(new PageStepClickListener(this, 0)); nextButton.setOnClickListener(new PageStepClickListener(this, 1));
        // Runs after the adapter exists, so the starting filter 1 reaches it; called earlier,
        // setFilter would be skipped and only the tab styles would change.
        selectTab(1);
        setContentView(outer);

        // Shows whatever the repository has stored right away, before any sync decision, and
        // resets the filter to 1.
        showGroups(repository.loadGroups(), 1);
        // Reaproveita o catálogo salvo se a última sincronização tiver menos de um dia.
        // "catalog_state" must match the name the sync task writes to.
        SharedPreferences catalogState = repository.context.getSharedPreferences("catalog_state", MODE_PRIVATE);
        long lastSync = catalogState.getLong("last_sync", 0L);
        // A missing "last_sync" reads as 0, so the first launch always syncs. A device clock set
        // back before the stored time gives a negative difference, which also counts as fresh and
        // keeps the cache.
        if (System.currentTimeMillis() - lastSync < DateUtils.DAY_IN_MILLIS) {
            // On the fresh-cache path the groups are loaded a second time and handed to an update
            // task posted on the UI thread.
            runOnUiThread(new CatalogUpdateTask(this, repository.loadGroups(), false));
        } else {
            // On the stale path the sync runs off the UI thread with the same preferences object,
            // and the activity is passed wrapped in an ActivityHolder rather than directly.
            repository.executor.execute(new CatalogSyncTask(repository, catalogState, new ActivityHolder(this)));
        }
        ((ExecutorService) backgroundTasks.store).execute(new VersionCheckTask(new ActivityHolder(this), 1));
    }

    /**
     * Pushes the filter to the adapter if it exists, then styles the tab whose code matches as
     * active; a filter outside 1 to 3 leaves all three tabs inactive.
     */
    public final void selectTab(int filter) {
        if (groupAdapter != null) groupAdapter.setFilter(filter);
        styleTab(tabAll, filter == 1);
        styleTab(tabRecent, filter == 2);
        styleTab(tabFavorites, filter == 3);
    }

    /**
     * Replaces the adapter's full list and reapplies its current filter so the visible rows are
     * rebuilt from the new data. It then sets the count and switches to the given filter, which
     * calls setFilter a second time. For example, 12 groups with filter 2 shows "12 GRUPOS" and
     * highlights Recentes. Before the adapter is created it returns without changing anything.
     */
    public final void showGroups(List<Group> groups, int filter) {
        if (groupAdapter == null) return;
        groupAdapter.allGroups.clear(); groupAdapter.allGroups.addAll(groups); groupAdapter.setFilter(groupAdapter.filter);
        groupCountText.setText(String.format(Locale.getDefault(), "%d GRUPOS", groups.size())); selectTab(filter);
    }

    /**
     * Active tabs get white bold text on a primary fill, inactive ones primary text on white; both
     * keep a 1dp light-green border and a 40dp corner radius.
     */
    public final void styleTab(Button view, boolean active) { view.setTextColor(active ? Color.WHITE : colorPrimary); view.setTypeface(Typeface.DEFAULT, active ? Typeface.BOLD : Typeface.NORMAL); view.setBackground(boxBackground(active ? colorPrimary : Color.WHITE, 40, Color.rgb(138, 199, 160), 1)); }
    /**
     * Zero minimum sizes let the three weighted tabs shrink down to their padding.
     */
    public final Button makeNavButton(String text, final int filter) { Button view = new Button(this); view.setText(text); view.setTextSize(12); view.setAllCaps(false); view.setMinHeight(0); view.setMinWidth(0); view.setPadding(dp(11), dp(8), dp(11), dp(8)); view.setOnClickListener(new ItemClickListener(this, filter)); return view; }
    /**
     * Unlike the nav buttons, these get no listener here; onCreate attaches PageStepClickListener
     * to the two it creates.
     */
    public final Button makeActionButton(String text) { Button view = new Button(this); view.setText(text); view.setTextSize(12); view.setAllCaps(false); view.setTypeface(Typeface.DEFAULT, Typeface.BOLD); view.setMinWidth(0); view.setMinHeight(0); view.setTextColor(Color.WHITE); view.setBackground(boxBackground(colorPrimary, 12, 0, 0)); return view; }
    /**
     * Converts dp to pixels and rounds to the nearest value: at density 2.625, dp(15) is 39.375
     * and becomes 39.
     */
    public final int dp(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }
    public static LinearLayout.LayoutParams matchWidthParams() { return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); }
    /**
     * Zero width with weight 1 splits the row evenly among the tabs, with 3dp side margins around
     * each.
     */
    public final LinearLayout.LayoutParams weightParams() { LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1); params.setMargins(dp(3),0,dp(3),0); return params; }
    /**
     * Draws a diagonal gradient from the start color at top-left to the end color at bottom-right;
     * the radius is given in dp and converted here.
     */
    public final GradientDrawable roundedBackground(int start, int end, int radiusDp) { GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { start, end }); drawable.setCornerRadius(dp(radiusDp)); return drawable; }
    /**
     * The size is in sp, because setTextSize(float) uses scaled pixels by default.
     */
    public final TextView makeLabel(String text, int sp, int color, boolean bold) { TextView view = new TextView(this); view.setText(text); view.setTextSize(sp); view.setTextColor(color); view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL); return view; }

    /**
     * Restricting the intent to one package means the URL opens only in that app. When no activity
     * there handles it, the method returns false instead of throwing, so callers can branch on the
     * result.
     */
    public final boolean openInApp(String url, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException exception) {
            return false;
        }
    }

    /**
     * Premium users see a fixed string resource and no count. Otherwise the label shows how many
     * groups were opened out of 5; for example, 3 entries gives "Plano gratuito • 3 de 5 acessos
     * utilizados hoje".
     */
    public final void updateQuotaLabel() {
        if (((SharedPreferences) accessTracker.store).getBoolean("premium_active", false)) {
            quotaText.setText(getString(R.string.premium_active));
            return;
        }
        AccessStore tracker = accessTracker;
        // The used count is the number of entries returned by openedGroups(). The free limit of 5 is
        // fixed here, so the label does not track any other limit.
        int used = ((SharedPreferences) tracker.store).getBoolean("premium_active", false) ? 0 : tracker.openedGroups().size();
        quotaText.setText(String.format(Locale.getDefault(), "Plano gratuito • %d de %d acessos utilizados hoje", used, 5));
    }
    /**
     * A stroke is drawn only when strokeDp is positive, so passing 0 for both stroke arguments
     * gives a plain filled rounded box.
     */
    public final GradientDrawable boxBackground(int color, int radiusDp, int strokeColor, int strokeDp) { GradientDrawable drawable = new GradientDrawable(); drawable.setColor(color); drawable.setCornerRadius(dp(radiusDp)); if (strokeDp > 0) drawable.setStroke(dp(strokeDp), strokeColor); return drawable; }
}
