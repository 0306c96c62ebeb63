/**
 * Steps shared by the title menu, scene and map menu tests, on top of the Game harness.
 */
class Drive {

    static GameScene scene() {
        return GameScene.instance;
    }

    /** Leaves a map save at the given city, as the map menu's save does, and continues from it. */
    static GameScene toMap(int city, final String... pendingEvents) throws Exception {
        return toMap(city, () -> {
            for (String event : pendingEvents) GameScene.eventFlags.addElement(event);
        });
    }

    /** The same, with the saved game changed by setup after the new game is made. */
    static GameScene toMap(int city, Runnable setup) throws Exception {
        Game.toTitleMenu();
        // The reset comes before setup so that setup changes the new game that gets saved.
        GameScreen3.resetGame();
        setup.run();
        GameScene.cityId = (byte) city;
        new RecordStorage().saveGame();
        // Right then fire picks continue on the title menu, which loads the save just written.
        Game.keys(Game.RIGHT, Game.FIRE);
        waitForMap(city);
        return scene();
    }

    /** Waits until the world map shows with its cursor resting on the city and takes keys. */
    static void waitForMap(final int city) throws InterruptedException {
        Game.waitFor("the world map at city " + city, new Game.Condition() {
            public boolean holds() {
                GameScene s = scene();
                // The cursor has reached its target, so the map is no longer moving it and keys
                // are taken.
                return Game.game.currentScreen == s && GameScene.screenState == 0 && GameScene.KEY_LIST != null
                        && Game.game.pendingAction == -1 && GameScene.cursorCity == city
                        && s.cursorX == s.targetX && s.cursorY == s.targetY && s.worldMap != null;
            }
        });
    }

    /** Opens the map menu afresh and picks entry n (0 to 11) with down presses. */
    static void mapMenu(int n) throws InterruptedException {
        // Closes a menu left open so that the down presses count from the first entry.
        if (scene().menuOpen) Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_LEFT);
        Game.waitFor("the map menu", new Game.Condition() { public boolean holds() { return scene().menuOpen; } });
        for (int i = 0; i < n; i++) Game.key(Game.DOWN);
        Game.key(Game.FIRE);
    }

    /**
     * Plays the running scene on: dismisses each speech and takes the first entry of each choice,
     * until the condition holds.
     */
    static void playUntil(String what, Game.Condition until) throws InterruptedException {
        // 30 seconds, longer than Game.waitFor's 20, because a scene may take many speeches to
        // play through.
        long end = System.currentTimeMillis() + 30000;
        while (!until.holds()) {
            if (System.currentTimeMillis() > end) org.junit.Assert.fail("timed out playing to " + what);
            if (Game.game.currentScreen == scene()
                    && (GameScene.scriptPhase == 5 || GameScene.scriptPhase == 8 || scene().messageReady)) {
                Game.key(Game.FIRE);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** Plays the scene to its choice box and takes entry n. */
    static void choose(int n) throws InterruptedException {
        playUntil("a choice", new Game.Condition() {
            public boolean holds() { return GameScene.scriptPhase == 8; }
        });
        for (int i = 0; i < n; i++) Game.key(Game.DOWN);
        Game.key(Game.FIRE);
    }

    /** Waits until GameScreen2 shows the page and takes keys. */
    static GameScreen2 waitForPage(final int page) throws InterruptedException {
        Game.waitFor("GameScreen2 page " + page, new Game.Condition() {
            public boolean holds() {
                return Game.game.currentScreen == GameScreen2.instance && Game.game.pendingAction == -1
                        && GameScreen2.screenState == page && GameScreen2.instance.keyStates != null;
            }
        });
        return GameScreen2.instance;
    }

    /** Watches for a state that may last only a few frames, from a thread of its own. */
    static class Watch extends Thread {
        final Game.Condition condition;
        volatile boolean seen, done;

        Watch(Game.Condition condition) {
            this.condition = condition;
            // A daemon thread, so a watch never checked does not keep the JVM running.
            setDaemon(true);
            start();
        }

        public void run() {
            while (!done && !seen) {
                try {
                    seen = condition.holds();
                    // Polls every millisecond so that a state lasting a frame or two is still
                    // caught.
                    Thread.sleep(1);
                } catch (Exception e) {
                    // the game thread changed the state under the check; look again
                }
            }
        }

        /**
         * Stops the thread and reports whether the condition was ever seen; once seen, it stays
         * seen.
         */
        boolean seen() {
            done = true;
            return seen;
        }
    }
}
