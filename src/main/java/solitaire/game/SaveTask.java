package solitaire.game;

import solitaire.Fonts;
import solitaire.model.GameStore;

/**
 * Saves the board of the current game as the next save version, in the stores and order that
 * GameScreen.restoreState reads, then the score record score:moves:seconds:undos:passes. Each
 * save counts one move and gives one more undo, up to the 23 earlier versions the ring keeps.
 */
final class SaveTask extends Thread {

    private final GameScreen screen;

    // The game is taken when the save is asked for: the player may open another game before
    // this thread runs.
    private final int game;

    SaveTask(GameScreen screen) {
        this.screen = screen;
        this.game = GameScreen.getMidlet(screen).gameIndex;
    }

    public final void run() {
        try {
            String name = Fonts.mainMenuItems[game];
            // saveStacks goes first: it advances the save version that the other stores write to.
            GameStore.saveStacks(this.screen.columns, name);
            // Games with face-down cards in their columns: Klondike, Spider, Chinese, Yukon and
            // Spiderette.
            if (game == 0 || game == 2 || game == 6 || game == 7 || game == 8) {
                GameStore.saveCloseCounts(this.screen.columnLimits, name);
            }
            // FreeCell and Yukon have no stock.
            if (game != 1 && game != 7) {
                GameStore.saveStock(this.screen.stockCards, name);
            }
            // Games with foundations; Pyramid, TriPeaks and Golf have none.
            if (game == 0 || game == 1 || game == 2 || game >= 6) {
                GameStore.saveFoundation(this.screen.foundations, name);
            }
            if (game == 0) {
                GameStore.saveSluff(this.screen.spareCards, name);
            }
            // Pyramid, TriPeaks and Golf play onto a waste pile.
            if (game == 3 || game == 4 || game == 5) {
                GameStore.saveWastePile(this.screen.reserveCards, name);
            }
            // Pyramid's second face-up slot and the count of redeals used.
            if (game == 3) {
                GameStore.saveSecondWaste(this.screen.secondWaste, name);
                GameStore.saveRecycle(this.screen.recycleCount, name);
            }
            if (game == 4) {
                GameStore.saveFaceUpFlags(this.screen.triPeaksFaceUp, name);
            }
            // Counted before saveScore, so the stored record includes this move.
            ++this.screen.moveCount;
            if (GameStore.undosLeft < 23) {
                ++GameStore.undosLeft;
            }
            GameStore.saveScore(this.screen.score, this.screen.moveCount, this.screen.elapsedSeconds, GameStore.undosLeft, this.screen.passes, name);
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("Error saving").append(e).toString());
        } finally {
            // Cleared even when a store throws, so a failed save never leaves the flag set.
            GameScreen.saving = false;
        }
    }
}
