/** Drives the running canvas from a test: key presses held over a few frames, and waiting. */
final class Emulated {
    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50L);
        }
    }

    static void press(int keyCode) throws InterruptedException {
        Tribe.game.keyPressed(keyCode);
        Thread.sleep(400L);
        Tribe.game.keyReleased(keyCode);
    }
}
