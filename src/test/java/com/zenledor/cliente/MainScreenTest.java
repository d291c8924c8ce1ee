/*
 * Drives MainActivity on its bundled seven-group catalog through the tabs, paging, Entrar with its
 * five-a-day free limit, copying and favourites. start() builds the activity and waits for
 * background work through MainActivityLauncher.settle. click does the same after each tap, so
 * assertions see the finished result. clickCard finds a card's buttons by their visible label, and
 * titles reads each card's first text.
 */
package com.zenledor.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.catalog.AccessStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs on the bundled catalog; no catalog server runs, so each sync fails. */
@RunWith(RobolectricTestRunner.class)
public final class MainScreenTest {
    /**
     * setup() runs create, start and resume. settle then lets the failed sync, the update check
     * and the photo loads finish, and runs what they post.
     */
    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityLauncher.settle(activity);
        return activity;
    }

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // A card's first TextView in layout order is its title.
        for (int i = 0; i < activity.groupList.getChildCount(); i++) titles.add(MainActivityLauncher.texts(activity.groupList.getChildAt(i)).get(0).getText().toString());
        return titles;
    }

    static void click(MainActivity activity, View view) throws Exception {
        view.performClick();
        // Without settle, work that the click posts or hands to an executor would not have run
        // yet.
        MainActivityLauncher.settle(activity);
    }

    static void clickCard(MainActivity activity, int card, String label) throws Exception {
        // Buttons are TextViews too, so the label match finds them; a favourite's label switches
        // between ☆ Favoritar and ★ Favorito.
        for (TextView text : MainActivityLauncher.texts(activity.groupList.getChildAt(card))) {
            if (text.getText().toString().equals(label)) click(activity, text);
        }
    }

    @Test public void startShowsBundledCatalogWhenSyncFails() throws Exception {
        MainActivity activity = start();
        assertEquals("7 GRUPOS", activity.groupCountText.getText().toString());
        assertEquals("Plano gratuito • 0 de 5 acessos utilizados hoje", activity.quotaText.getText().toString());
        // Seven groups at four a page give two pages, and the first page shows the first four.
        assertEquals("Página 1 de 2", activity.pageText.getText().toString());
        assertEquals(Arrays.asList("Ofertas do Dia", "Moda e Acessórios", "Eletrônicos Baratos", "Casa e Cozinha"), titles(activity));
        List<TextView> card = MainActivityLauncher.texts(activity.groupList.getChildAt(0));
        // Indexes 2 to 4 come after the title and details, in the order the adapter adds the
        // buttons.
        assertEquals("Entrar Copiar link ☆ Favoritar", card.get(2).getText() + " " + card.get(3).getText() + " " + card.get(4).getText());
        assertEquals(Color.WHITE, activity.tabAll.getCurrentTextColor());
        // No catalog server and no version info: no toast, no dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void tabsFilterAndStyleTheActiveTab() throws Exception {
        MainActivity activity = start();
        click(activity, activity.tabRecent);
        // The recent tab orders by verifiedAt, newest first, so its order differs from the all
        // tab.
        assertEquals(Arrays.asList("Casa e Cozinha", "Moda e Acessórios", "Produtos Naturais", "Ofertas do Dia"), titles(activity));
        assertEquals(Color.WHITE, activity.tabRecent.getCurrentTextColor());
        assertEquals(MainActivity.colorPrimary, activity.tabAll.getCurrentTextColor());
        click(activity, activity.tabFavorites);
        // No favourites yet: there are no cards, the empty text shows, and an empty list still
        // counts as one page.
        assertEquals(0, activity.groupList.getChildCount());
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals("Página 1 de 1", activity.pageText.getText().toString());
    }

    @Test public void pagesStayInRangeAndANewFilterStartsAtPageOne() throws Exception {
        MainActivity activity = start();
        // Prev on the first page and a second Next on the last page both leave the page where it
        // was.
        click(activity, activity.prevButton);
        assertEquals("Página 1 de 2", activity.pageText.getText().toString());
        click(activity, activity.nextButton);
        click(activity, activity.nextButton);
        assertEquals("Página 2 de 2", activity.pageText.getText().toString());
        // The second page holds the remaining three of seven.
        assertEquals(Arrays.asList("Cupons e Descontos", "Produtos Naturais", "Brechó Online"), titles(activity));
        // Changing tab returns to the first page.
        click(activity, activity.tabRecent);
        assertEquals("Página 1 de 2", activity.pageText.getText().toString());
    }

    @Test public void enterOpensFiveDifferentGroupsADayThenShowsTheLimit() throws Exception {
        MainActivity activity = start();
        // Four different groups on page 1 and the first on page 2 use all five daily accesses.
        for (int card = 0; card < 4; card++) clickCard(activity, card, "Entrar");
        click(activity, activity.nextButton);
        clickCard(activity, 0, "Entrar");
        assertEquals("Plano gratuito • 5 de 5 acessos utilizados hoje", activity.quotaText.getText().toString());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        assertEquals("https://chat.whatsapp.com/CuponsDescontos05", opened.getDataString());
        // The intent targets the WhatsApp package with the group's invite link.
        assertEquals("com.whatsapp", opened.getPackage());

        // A sixth different group is refused: the limit dialog shows and nothing starts.
        clickCard(activity, 1, "Entrar");
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Limite gratuito atingido", shadowOf(limit).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A group already opened today still opens; with no app for the link, a toast says so.
        clickCard(activity, 0, "Entrar");
        assertEquals("https://chat.whatsapp.com/CuponsDescontos05", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, Robolectric throws when no activity handles the intent, and
        // the app turns that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickCard(activity, 0, "Entrar");
        assertEquals("Não foi possível abrir o WhatsApp.", ShadowToast.getTextOfLatestToast());
        // A failed open of a group already counted leaves the quota unchanged.
        assertEquals("Plano gratuito • 5 de 5 acessos utilizados hoje", activity.quotaText.getText().toString());
    }

    @Test public void premiumHasNoLimitAndItsOwnQuotaLine() throws Exception {
        // Premium is on and five groups are already recorded under AccessStore.openedKey(), yet a
        // sixth still opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("access_state", 0).edit()
                .putBoolean("premium_active", true)
                .putStringSet(AccessStore.openedKey(), new HashSet<>(Arrays.asList("1", "2", "3", "4", "5"))).commit();
        MainActivity activity = start();
        // Premium replaces the count line with the premium_active string.
        assertEquals(activity.getString(R.string.premium_active), activity.quotaText.getText().toString());
        click(activity, activity.nextButton);
        clickCard(activity, 1, "Entrar");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://chat.whatsapp.com/ProdutosNaturais06", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test public void copyPutsTheLinkOnTheClipboard() throws Exception {
        MainActivity activity = start();
        // The third card's link goes on the clipboard as the primary clip's first item.
        clickCard(activity, 2, "Copiar link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://chat.whatsapp.com/Eletronicos03", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copiado.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void favouriteTogglesIsKeptAndFeedsTheFavouritesTab() throws Exception {
        MainActivity activity = start();
        clickCard(activity, 1, "☆ Favoritar");
        // The card redraws at once with the filled-star label at text index 4.
        assertEquals("★ Favorito", MainActivityLauncher.texts(activity.groupList.getChildAt(1)).get(4).getText().toString());
        click(activity, activity.tabFavorites);
        assertEquals(Arrays.asList("Moda e Acessórios"), titles(activity));

        // A new activity reads the favourite back from preferences.
        MainActivity restarted = start();
        click(restarted, restarted.tabFavorites);
        assertEquals(Arrays.asList("Moda e Acessórios"), titles(restarted));
        // Untoggling on the favourites tab removes the card and leaves the list empty.
        clickCard(restarted, 0, "★ Favorito");
        assertEquals(0, restarted.groupList.getChildCount());
        assertTrue(restarted.emptyText.isShown());
    }
}
