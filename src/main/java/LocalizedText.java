/**
 * Holds the text of one language per instance, read from resource files under /custom/loc/ and a
 * numbered folder; six languages are loaded when the class initialises. getInstance lazily picks
 * the language whose index sits in save slot 1, and refresh re-reads that slot so a change takes
 * effect. getString maps a numeric key onto one of three flat string lists, while getStringArray
 * returns whole lists by key.
 */
public final class LocalizedText {
    private String[] ingameText;
    private String[] guiMiscText;
    private String[] softkeyText;
    private String[] helpText;
    private String[] aboutText;
    private String[] mainMenuText;
    private String[] gameMenuText;
    private String[] formationText;
    private String[] tourDescText;
    private String[][] optionsText;
    private String[][] tourGuiText;
    /**
     * All six languages are parsed in the static block, at class load rather than on demand.
     */
    private static LocalizedText[] instances = new LocalizedText[ 6 ];
    private static LocalizedText current;

    static {
        for (int i = 0; i < instances.length; i++) {
            instances[i] = new LocalizedText(i);
        }
    }

    /**
     * The cached choice stays until refresh runs, even if slot 1 changes; a slot value outside
     * 0..5 throws ArrayIndexOutOfBoundsException.
     */
    public static final LocalizedText getInstance() {
        if (current == null) {
            int index = SaveData.getInstance().getSlot(1);
            current = instances[index];
        }
        return current;
    }

    public static final void refresh() {
        int index = SaveData.getInstance().getSlot(1);
        current = instances[index];
    }

    private LocalizedText() {
        this(0);
    }

    private LocalizedText(int index) {
        String prefix = "/custom/loc/" + index + "/";
        // Only the first row of each result is kept; options is split on '_' as well and keeps
        // every row, one per options list.
        this.ingameText = ResourceTableReader.readDelimited(prefix + "ingame", '\n', '\n')[0];
        this.guiMiscText = ResourceTableReader.readDelimited(prefix + "gui_misc", '\n', '\n')[0];
        this.softkeyText = ResourceTableReader.readDelimited(prefix + "gui_softkeys", '\n', '\n')[0];
        this.helpText = ResourceTableReader.readDelimited(prefix + "help", '\n', '\n')[0];
        this.aboutText = ResourceTableReader.readDelimited(prefix + "about", '\n', '\n')[0];
        this.mainMenuText = ResourceTableReader.readDelimited(prefix + "mm", '\n', '\n')[0];
        this.gameMenuText = ResourceTableReader.readDelimited(prefix + "gm", '\n', '\n')[0];
        this.formationText = ResourceTableReader.readDelimited(prefix + "formations", '\n', '\n')[0];
        this.optionsText = ResourceTableReader.readDelimited(prefix + "options", '_', '\n');
        this.tourDescText = ResourceTableReader.readDelimited(prefix + "tourdesc", '\n', '\n')[0];
        this.tourGuiText = ResourceTableReader.readTable(prefix + "tourgui");
    }

    /**
     * Keys are bucketed by range: 42 and up index softkeyText from 0, 16 to 41 guiMiscText, 0 to
     * 15 ingameText; key 45, for example, reads softkeyText[3]. Negative keys give an empty
     * string.
     */
    public final String getString(int key) {
        if (key >= 42) return this.softkeyText[key - 42];
        if (key >= 16) return this.guiMiscText[key - 16];
        if (key >= 0) return this.ingameText[key - 0];
        return new String();
    }

    /**
     * Keys 5 to 8 select rows of the options table and 10 the first row of the tour GUI table; any
     * other key returns an empty array.
     */
    public final String[] getStringArray(int key) {
        switch (key) {
            case 0:
                return this.helpText;
            case 1:
                return this.aboutText;
            case 2:
                return this.gameMenuText;
            case 3:
                return this.mainMenuText;
            case 4:
                return this.formationText;
            case 5:
                return this.optionsText[0];
            case 6:
                return this.optionsText[1];
            case 7:
                return this.optionsText[2];
            case 8:
                return this.optionsText[3];
            case 9:
                return this.tourDescText;
            case 10:
                return tourGuiText[0];
        }
        return new String[0];
    }
}
