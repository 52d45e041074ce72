package solitaire;

/**
 * Started by the right soft key in the menu. After 200 ms it clears the Exit and Back highlight,
 * then goes back from high scores, stats, the theme list or the Spider and Spiderette choices to
 * the game options, or exits the application from the main menu and the game options.
 */
final class ButtonResetThread extends Thread {

    private final MenuScreen menu;
    // Taken at the press: the right soft key reads Exit on the main menu and the game options
    private final boolean exit;

    ButtonResetThread(MenuScreen menu) {
        this.menu = menu;
        // Read before the 200 ms wait, so a screen change during the wait does not turn an Exit
        // into a Back.
        this.exit = !(menu.showHighScores || menu.showStats || menu.inThemeList || menu.state == 4 || menu.state == 5);
    }

    public final void run() {
        try {
            Thread.sleep(200L);
        } catch (Exception e) {
            System.out.println("Error" + e);
        }
        menu.exitPressed = false;
        menu.backPressed = false;
        if (exit) {
            menu.solitaireApp.exitApp();
            return;
        }
        // Each press undoes one layer only, checked in this order: high scores or stats, then the
        // theme list, then the Spider and Spiderette choices.
        if (menu.showHighScores || menu.showStats) {
            menu.showHighScores = false;
            menu.showStats = false;
        } else if (menu.inThemeList) {
            menu.inThemeList = false;
            menu.selectPressed = false;
        } else if (menu.state == 4 || menu.state == 5) {
            // Back on the New Game row, or on no row in touch mode
            menu.state = 1;
            menu.selectedRow = menu.touchMode ? -1 : 1;
        }
        menu.repaint();
    }
}
