// Stand-in for the emojicon library's github.ankushsachdeva.emojicon.emoji.Emojicon.
package github.ankushsachdeva.emojicon.emoji;

import java.io.Serializable;

public class Emojicon implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the text is kept; the library's class also carries an icon resource.
     */
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
