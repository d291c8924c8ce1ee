/*
 * Checks, on fixed inputs, which entries parseGroups keeps and which defaults it fills in, and how
 * compareVersions orders versions.
 */
package app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The rules that the catalog and the update check rest on. */
public final class CatalogRulesTest {
    @Test public void parseGroupsKeepsOnlyDistinctWhatsAppInvites() throws Exception {
        List<Group> groups = CatalogRepository.parseGroups("{\"groups\":["
                + "{\"id\":9,\"title\":\" Ofertas \",\"accessUrl\":\"https://chat.whatsapp.com/Abc1\",\"photoUrl\":\"http://catalog.example/a.png\"},"
                + "{\"accessUrl\":\"http://chat.whatsapp.com/Http2\"},"
                + "{\"accessUrl\":\"https://chat.whatsapp.com.evil.example/Host3\"},"
                + "{\"accessUrl\":\"https://chat.whatsapp.com/x\"},"
                + "{\"accessUrl\":\"HTTPS://CHAT.WHATSAPP.COM/ABC1\"},"
                + "{\"accessUrl\":\"https://chat.whatsapp.com/Sem6\",\"photoUrl\":\"https://catalog.example/b.png\",\"memberCount\":40}]}");
        // Of six entries only the first and sixth remain. The http scheme, the look-alike host and
        // the bare "x" path are refused, and the fifth repeats the first apart from letter case.
        assertEquals(2, groups.size());
        assertEquals(9, groups.get(0).id);
        assertEquals("Ofertas", groups.get(0).title);
        // The first photo is http, so it becomes an empty string; the title is trimmed.
        assertEquals("", groups.get(0).photo);
        // No id: the position counting from 1.
        assertEquals(6, groups.get(1).id);
        assertEquals("Grupo de vendas", groups.get(1).title);
        assertEquals("https://catalog.example/b.png", groups.get(1).photo);
        assertEquals(40, groups.get(1).members);
        // A document without a groups key yields an empty list.
        assertTrue(CatalogRepository.parseGroups("{\"grupos\":[]}").isEmpty());
    }

    @Test public void compareVersionsComparesNumbersPartByPart() {
        // Parts compare as numbers, so 9 < 10, and a missing part counts as 0. A part's trailing
        // text is dropped, so "3-beta" counts as 3 and "beta" as 0.
        assertTrue(AccessStore.compareVersions("1.9", "1.10") < 0);
        assertTrue(AccessStore.compareVersions("2", "1.9.9") > 0);
        assertEquals(0, AccessStore.compareVersions("1.2", "1.2.0"));
        assertEquals(0, AccessStore.compareVersions("1.3-beta", "1.3.0"));
        assertEquals(0, AccessStore.compareVersions("beta", "0"));
    }
}
