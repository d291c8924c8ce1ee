package app.catalog;

// Um grupo de vendas do catálogo, como CatalogRepository.parseGroups o lê.
public final class Group {
    public final long id;
    public final String title;
    // Convite https em chat.whatsapp.com.
    public final String link;
    // URL https da foto, ou vazia.
    public final String photo;
    /**
     * Text date; empty hides the "verificado em" note, and the Recentes tab sorts it as plain
     * text.
     */
    public final String verifiedAt;
    public final int members;

    public Group(long id, String title, String link, String photo, String verifiedAt, int members) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.photo = photo;
        this.verifiedAt = verifiedAt;
        this.members = members;
    }
}
