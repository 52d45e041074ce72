package solitaire;

import javax.microedition.lcdui.Font;

/**
 * The fonts and the fixed menu texts shared by the menus, the game screens and GameStore.
 */
public class Fonts {
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * These start as the same Font object as font; assigning a new font later leaves them
     * unchanged.
     */
    public static Font menuFont = font;
    public static Font infoFont = font;
    public static Font messageFont = font;
    public static Font defaultFont = Font.getDefaultFont();
    // The games in game-index order.
    public static String[] mainMenuItems = {"Klondike", "FreeCell", "Spider", "Pyramid", "TriPeaks", "Golf", "Chinese", "Yukon", "Spiderette"};
    public static String[] optionItems = {"Continue", "New Game", "Go Back", "High Scores", "Stats", "Change Theme", "Rules", "About"};
}
