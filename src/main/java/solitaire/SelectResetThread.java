package solitaire;

/**
 * Started when the menu's select handler falls through. After 200 ms it clears the select
 * highlight, and on the main menu it opens the picked game's options.
 */
final class SelectResetThread extends Thread {

    private final MenuScreen menu;
    // Taken at the press, so that a later Go Back is not undone
    private final boolean mainMenu;

    SelectResetThread(MenuScreen menu) {
        this.menu = menu;
        // State 0 is the main menu; the game options open only for a press made there.
        this.mainMenu = menu.state == 0;
    }

    public final void run() {
        try {
            Thread.sleep(200L);
        } catch (Exception e) {
            System.out.println("Error" + e);
        }
        menu.selectPressed = false;
        if (mainMenu) {
            menu.gameType = menu.solitaireApp.gameIndex;
            // State 1 shows the game options for the game just picked.
            menu.state = 1;
            // The Continue row is only there with a saved game, so keys start on New Game without one.
            menu.selectedRow = menu.touchMode ? -1 : (menu.hasSavedGame ? 0 : 1);
        }
        menu.repaint();
    }
}
