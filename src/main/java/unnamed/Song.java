package unnamed;

/**
 * One song of a list: its title and, for online songs, the address of its file.
 */
public class Song {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
