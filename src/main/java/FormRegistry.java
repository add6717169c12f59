import javax.microedition.lcdui.Image;

/**
 * The 32 teams, ids 0..31, shared by the lists, the tournament and the match. Names come from
 * the current locale folder; kit kind, alternate kit, rating and draw slot from one data table;
 * icons are cut from one sheet, one 16 by 12 cell a team.
 */
public final class FormRegistry {
    private static FormRegistry instance;
    public String[] itemNames;
    private int[][] data;
    private static Image[] images;

    public static final FormRegistry getInstance() {
        if (instance == null) {
            instance = new FormRegistry();
        }
        return instance;
    }

    /** Drops the cache, so the next getInstance reads the names of the current language. */
    public static final void reset() {
        instance = null;
    }

    private FormRegistry() {
        String prefix = "/custom/loc/" + SaveData.getInstance().getSlot(1) + "/";
        itemNames = ResourceTableReader.readDelimited(prefix + "teams", '\n', '\n')[0];
        // Columns: kit kind, alternate kit sheet, rating, draw slot.
        String[][] table = ResourceTableReader.readTable("/teams");
        data = new int[32][4];
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 4; j++) {
                data[i][j] = Integer.parseInt(table[i][j]);
            }
        }
    }

    /** Icons do not follow the language, so they are loaded once for every instance. */
    public final Image[] getImages() {
        if (images == null) {
            Image sheet = ImageUtils.loadImage("/icons.png");
            images = new Image[32];
            for (int i = 0; i < 32; i++) {
                images[i] = Image.createImage(sheet, 0, i * 12, 16, 12, 0);
            }
        }
        return images;
    }

    public final int getKind(int id) {
        return data[id][0];
    }

    public final int getSuffix(int id) {
        return data[id][1];
    }

    public final int getRating(int id) {
        return data[id][2];
    }

    /** Bits 2-4 are the group, bits 0-1 the position in it. */
    public final int getDrawSlot(int i) {
        return data[i][3];
    }
}
