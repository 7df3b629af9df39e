/*
 * Runs the whole front end as a numbered screen state machine. update is called once per frame
 * with elapsed milliseconds: it advances the clock, applies any pending switch through
 * advanceState, draws the current screen, and returns -1 once exit is requested. Key and pointer
 * handlers move the selection, edit form fields, or start a shrinking-panel transition; drawPanel
 * detects when that transition has finished and schedules the next state. Play is handed to a
 * PuzzleGame session, and settings and hiscores are packed into one stored record. Server calls
 * build a query for a request thread, and its onData or onError callback parses the reply and
 * schedules the result screen.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import gfx.ResourceLoader;
import gfx.SpriteImage;
import sprite.packed.PackedImage;

/**
 * Server replies arrive through onData and onError. Both only set fields and call scheduleState,
 * so the actual screen switch happens at the next advanceState inside update.
 */
public final class GameCanvas implements DataListener
{
    /* Таблица синусов: 256 значений и ещё 64 для косинуса */
    public static short sineTable[] = new short[320];

    /**
     * Second argument given to every PackedTextRenderer built in advanceState.
     */
    public final int spaceWidth = 128;
    /**
     * Table steps per quarter turn. initSineTable computes entries 1 to 64 directly, and the rest
     * of the turn follows by symmetry, so a full turn is 256 steps. In the CORDIC angle units used
     * there, step i maps to the target i << 8, so step 64 is 16384, a right angle.
     */
    public final int quarterTurn = 64;
    /**
     * Final scale applied to each CORDIC result. The rotations lengthen the start vector of 256 by
     * about 1.647, and 256 * 1.647 * 155 / 256 is roughly 255. Table values therefore run from
     * about -255 to 255, which is sine in 8.8 fixed point.
     */
    public final int amplitude = 155;

    /* Флаги выбора уровня и сложности перед игрой */
    private static final int LEVEL_CHOICE = 0;
    /**
     * Compile-time switches for the pre-game form built in state 33. As the branches there show,
     * LEVEL_CHOICE == 1 adds the difficulty row and DIFFICULTY_CHOICE == 1 adds the start-level
     * row. With both at 0, that state skips the form and goes straight to loading.
     */
    private static final int DIFFICULTY_CHOICE = 0;

    //Вспомогательная функция для переключения состояний
    private void scheduleState(int state, int flags)
    {
        // Any nonzero pendingFlags marks a switch as pending, and adding 1 keeps that mark even
        // when flags is 0. Only the latest call before the next advanceState counts, because
        // nextState is simply overwritten.
        pendingFlags = 1 + flags;
        nextState = state;
    }

    /**
     * Applies the switch requested by scheduleState, then runs the new state's one-time setup.
     * Some setup code itself calls scheduleState: state 1, state 29, state 33 and the server
     * result states. That sets pendingFlags again, so the while loop applies the follow-up state
     * in the same call. A chain such as 33 to 22 therefore never draws the screen in between.
     */
    private void advanceState() {
        int rowHeight;
        //При необходимости делаем смену состояния
        while (pendingFlags != 0) {
            //Уничтожаем предыдущее состояние
            if ((pendingFlags & 2) == 0) {
                switch (screenState) {
                    default:
                        break;
                }
            }
            //Устанавливаем текущее состояние - следующим
            screenState = nextState;
            nextState = 0;
            // stateStart is stamped again at the start of the next update, because stateChanged is
            // set here. Animations measured from stateStart therefore begin at the frame after the
            // switch, and time spent loading in the setup below does not count toward them.
            stateStart = gameTime; //состояние изменено
            stateChanged = true;
            pendingFlags = 0;
            //инициализируем новое состояние
            if ((pendingFlags & 4) == 0) {
                pendingFlags = 0;
                switch (screenState) {
                    // Splash screen
                    case 1:
                        // The null check matters on the second visit. On the first visit the
                        // renderers are loaded and state 24 shows about 21 white frames, then
                        // returns here through resumeState. By then logo is set, so the loaded
                        // renderers are kept and nothing is rescheduled.
                        if (logo == null) {
                            logo = new PackedTextRenderer("/logo.bin", spaceWidth);
                            games = new PackedTextRenderer("/games.bin", spaceWidth);
                            resumeState = 1;
                            scheduleState(24, 0);
                        }
                        continue;

                    case 2:
                        arialBlack = new PackedTextRenderer("/arialblack.bin", spaceWidth);
                        continue;

                    // Menu
                    case 3:
                        // Drops the references to the splash renderers and the title image. State
                        // 1 and state 50 reload them in their own setup if they are ever visited
                        // again.
                        logo = null;
                        games = null;
                        titleImage = null;
                        Level.enabled = false;
                        rowHeight = menuFont.getHeight() * 2;
                        // The example shows how the wrapping menu reads a large negative
                        // selection. -20000 % 8 is 0, so the first highlighted item is PLAY. One
                        // press back gives -20001 % 8 = -1, which the drawing and selection code
                        // correct to 7, EXIT.
                        selection = -20000;
                        // scrollPos is kept in 8.8 fixed point, with one pixel equal to 256.
                        // Setting it directly to the selected row's offset opens the menu already
                        // centred on the selection, with no easing toward it.
                        scrollPos = selection * rowHeight << 8;
                        // Top edge of the soft-key bar: the screen height less two menu-font
                        // heights. setSoftKeys, isInTouchZone and every tap handler measure
                        // against this value.
                        scrollLimit = GameScreen.screenHeight - menuFont.height * 4 / 2;
                        continue;

                    // Playing
                    case 4:
                        /*Начинаем новую игру*/
                        gamesPlayed++;
                        // Stores the incremented play count straight away. selectMenuItem reads it
                        // to let the first three games start without going online.
                        saveSettings();
                        // A fresh session replaces any previous one. Paths that must keep a
                        // running session assign screenState = 4 directly instead of scheduling
                        // it, which bypasses this setup: state 29, pause CONTINUE and pause EXIT.
                        session = new PuzzleGame(0);
                        session.setDifficulty(difficulty);
                        // A level code received in a score reply is passed to the session together
                        // with the chosen level number. It is then cleared so a later game does
                        // not apply it.
                        if (levelCode.length() != 0) {
                            session.setLevel(levelNumber, levelCode);
                        }
                        levelCode = "";
                        // Start of the level in milliseconds. update subtracts it from currentTime
                        // to get elapsedSeconds when the level ends.
                        levelStartTime = currentTime;
                        continue;

                    // hiscores
                    case 5:
                        // subMenuIndex is the hiscore table shown, one per difficulty 0 to 2.
                        // Left, right, or a tap above the title cycles through the tables.
                        subMenuIndex = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        scrollViewport = 0;
                        showHiscores(0);
                        continue;

                    case 6:
                        screenTitle = "ABOUT";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        // Every text screen follows this pattern. It resets both scroll values and
                        // the drag flag, then builds a TextBlock from the text sized to 80% of the
                        // screen width by the full height. update later draws the block inside the
                        // panel and limits scrolling against its height.
                        activePanel = new TextBlock(menuFontLarge, aboutText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    //Help
                    case 7: {
                        screenTitle = "HELP";
                        scrollViewport = 0;
                        // The help text is read from a bundled resource every time this state is
                        // entered. The bytes become a String using the platform default encoding.
                        String helpText = new String(GameScreen.loadResource("/help.txt"));
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel = new TextBlock(menuFontLarge, helpText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;
                    }

                    // Settings
                    case 8: {
                        subMenuIndex = 0;
                        editing = false;
                        // Clamps the saved setting into the option list, so an out-of-range stored
                        // value still shows a valid label. For example, soundOn 5 shows ON (index
                        // 1) and -3 shows OFF.
                        int soundIndex = soundOn;
                        if (soundIndex < 0) {
                            soundIndex = 0;
                        }
                        if (soundIndex >= soundOptions[0].length) {
                            soundIndex = soundOptions[0].length - 1;
                        }
                        soundValues[0] = soundOptions[0][soundIndex];
                        // Form rows are drawn four font heights apart, but this offset uses the
                        // two-height menu spacing. With selection 0 both give 0. If the first row
                        // would then sit lower than topPos plus a sixteenth of the screen height,
                        // clampScroll shifts it up to that margin.
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        // The active arrays are aliases, not copies. Cycling a value writes
                        // straight into soundValues, and submitForm reads it back from there. All
                        // eight must be switched together, because update and the key handlers
                        // index them in parallel by selection.
                        activeLabels = soundLabels;
                        activeValues = soundValues;
                        activeOptions = soundOptions;
                        activeHints = soundHints;
                        activeKinds = soundKinds;
                        activeFlags = soundFlags;
                        activeMaxLengths = soundMaxLengths;
                        activeMaxValues = soundMaxValues;
                        continue;
                    }

                    case 9:
                        screenTitle = "LOGON";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel = new TextBlock(menuFontLarge, logonHelpText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 13:
                        subMenuIndex = 0;
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        continue;

                    case 14:
                        subMenuIndex = 0;
                        editing = false;
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        // Prefills the form from the stored account. A passcode of -1 was never
                        // set, so the placeholder stays.
                        loginValues[0] = playerId;
                        if (passcode != -1) {
                            loginValues[1] = "" + passcode;
                        }
                        activeLabels = loginLabels;
                        activeValues = loginValues;
                        // No option lists are needed: both login rows are kind 0 digit fields, and
                        // the key handlers read activeOptions only for kind 2 rows.
                        activeOptions = null;
                        activeHints = loginHints;
                        activeKinds = loginKinds;
                        activeFlags = loginFlags;
                        activeMaxLengths = loginMaxLengths;
                        activeMaxValues = loginMaxValues;
                        continue;

                    case 15: {
                        subMenuIndex = 0;
                        editing = false;
                        // countryIndex starts at -1 and is set only by a match in submitForm. A
                        // first visit therefore shows option 0, OTHER.
                        int country = countryIndex;
                        if (country < 0) {
                            country = 0;
                        }
                        if (country >= registerOptions[0].length) {
                            country = registerOptions[0].length - 1;
                        }
                        registerValues[0] = registerOptions[0][country];
                        // Restores values from an earlier submit that failed validation. -1 and
                        // the empty string mean the value was never entered, so the placeholder
                        // stays.
                        if (countryCode != -1) {
                            registerValues[1] = "" + countryCode;
                        }
                        if (registerPhone.length() > 0) {
                            registerValues[2] = registerPhone;
                        }
                        // Gender is restored every time; the constructor starts it as M.
                        registerValues[3] = registerGender;
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        activeLabels = registerLabels;
                        activeValues = registerValues;
                        activeOptions = registerOptions;
                        activeHints = registerHints;
                        activeKinds = registerKinds;
                        activeFlags = registerFlags;
                        activeMaxLengths = registerMaxLengths;
                        activeMaxValues = registerMaxValues;
                        continue;
                    }

                    case 16:
                        subMenuIndex = 0;
                        editing = false;
                        if (registerName.length() > 0) {
                            register2Values[0] = registerName;
                        }
                        if (registerPasscode != -1) {
                            register2Values[1] = "" + registerPasscode;
                        }
                        if (registerAge != -1) {
                            register2Values[2] = "" + registerAge;
                        }
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        activeLabels = register2Labels;
                        activeValues = register2Values;
                        activeOptions = register2Options;
                        activeHints = register2Hints;
                        activeKinds = register2Kinds;
                        activeFlags = register2Flags;
                        activeMaxLengths = register2MaxLengths;
                        activeMaxValues = register2MaxValues;
                        continue;

                    case 17:
                        // Shows emptyText, the validation message that submitForm stores just
                        // before starting the transition here. resumeState is set at the same time
                        // to the form that fire or back returns to.
                        screenTitle = "ERROR";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel = new TextBlock(menuFontLarge, emptyText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    // Результаты обращений к серверу
                    case 18:
                    case 19:
                    case 20:
                    case 28:
                    case 32:
                    case 34:
                    case 37:
                        // Shared handler for every server reply; requestScreen decides which of
                        // these states is entered. The checks run in priority order. Connection
                        // failure comes first, then any message longer than two characters, then
                        // an advert, then success by errorCode 0, and finally a fixed error panel.
                        if (requestFailed) {
                            screenTitle = "ERROR";
                            scrollViewport = 0;
                            scrollTarget = 0;
                            scrollSmoothed = 0;
                            touchActive = false;
                            activePanel = new TextBlock(menuFontLarge, serverErrorText, 0, 0);
                            activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                            continue;
                        }
                        // A reply message counts only when it is longer than two characters. An
                        // empty or very short message falls through to the routing below. The
                        // message screen's own key handler later performs the same routing on
                        // fire.
                        if (errorMessage != null && errorMessage.length() > 2) {
                            screenTitle = errorTitle;
                            scrollViewport = 0;
                            scrollTarget = 0;
                            scrollSmoothed = 0;
                            touchActive = false;
                            activePanel = new TextBlock(menuFontLarge, errorMessage, 0, 0);
                            activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                            continue;
                        }
                        // Сервер прислал рекламу: сначала показываем её
                        if (advertImage != null) {
                            // When an advert is present, the destination that success would
                            // schedule is stored in resumeState instead, and state 12 shows the
                            // image. Fire there schedules resumeState. This table mirrors the
                            // errorCode == 0 block below, so the two must change together.
                            if (screenState == 18) {
                                returnState = 33;
                                resumeState = 14;
                            }
                            if (screenState == 19) {
                                newUser = true;
                                resumeState = returnState;
                            }
                            if (screenState == 34) {
                                if (levelCode.compareTo("0") != 0) {
                                    resumeState = 22;
                                } else {
                                    resumeState = 3;
                                }
                            }
                            if (screenState == 20) {
                                resumeState = 3;
                            }
                            if (screenState == 28) {
                                resumeState = 29;
                            }
                            if (screenState == 32) {
                                resumeState = 3;
                            }
                            if (screenState == 37) {
                                resumeState = 3;
                            }
                            scheduleState(12, 0);
                            continue;
                        }
                        // Success routing works as follows. 18 (registration) goes to the login
                        // form and then on to 33. 19 (login) marks the player as logged on and
                        // returns to the screen that asked for the login. 34 starts loading unless
                        // the server sent level "0". 28 continues the running game through 29. The
                        // others return to the menu.
                        if (errorCode == 0) {
                            if (screenState == 18) {
                                returnState = 33;
                                scheduleState(14, 0);
                            }
                            if (screenState == 19) {
                                newUser = true;
                                scheduleState(returnState, 0);
                            }
                            if (screenState == 34) {
                                if (levelCode.compareTo("0") != 0) {
                                    scheduleState(22, 0);
                                } else {
                                    scheduleState(3, 0);
                                }
                            }
                            if (screenState == 20) {
                                scheduleState(3, 0);
                            }
                            if (screenState == 32) {
                                scheduleState(3, 0);
                            }
                            if (screenState == 37) {
                                scheduleState(3, 0);
                            }
                            if (screenState == 28) {
                                scheduleState(29, 0);
                            }
                            continue;
                        }
                        // A nonzero errorCode with no usable message shows a fixed explanation
                        // instead.
                        screenTitle = errorTitle;
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel =
                                new TextBlock(
                                menuFontLarge,
                                "AN ERROR HAS OCCURRED ^^PLEASE DOUBLE CHECK THE DATA YOU HAVE ENTERED AND TRY AGAIN... ^^STILL HAVING PROBLEMS? GO TO WWW.FUNWORKS.EXAMPLE FOR OUR COMMON PROBLEMS AND SOLUTIONS PAGE",
                                0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    //NEW highscore
                    case 21:
                        screenTitle = "HISCORE";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        // Fire in this state uploads lastScore through submitGameOver; back
                        // returns to the menu.
                        activePanel = new TextBlock(menuFontLarge, newHiscoreText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 23:
                        // Entered from state 11 when 30 seconds pass without a reply. Fire here
                        // exits the application.
                        screenTitle = "TIMEOUT";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel = new TextBlock(menuFontLarge, timeoutText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 24:
                        // Frame counter for the blank white pause. Drawing state 24 increments it
                        // and leaves once it passes 20.
                        splashFrames = 0;
                        continue;

                    case 25:
                        subMenuIndex = 0;
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        continue;

                    case 26:
                        // Clears the shared level data before the notice is shown, as update also
                        // does whenever a level ends.
                        Level.data = null;
                        Level.loaded = false;
                        screenTitle = "LOAD LEVEL";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel = new TextBlock(menuFontLarge, levelLoadText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 29:
                        // Continues a game after a successful score upload. Assigning screenState
                        // directly skips state 4's setup, which would otherwise create a new
                        // PuzzleGame and discard the running one. A code of "0" is not applied and
                        // not cleared. Drawing state 4 checks for that code first and ends the
                        // game on the same frame.
                        if (session != null) {
                            if (levelCode.compareTo("0") != 0) {
                                session.setLevelData(levelCode);
                                levelCode = "";
                            }
                            screenState = 4;
                            continue;
                        }
                        // Without a session there is nothing to continue, so the menu is shown.
                        scheduleState(3, 0);
                        continue;

                    case 30:
                        screenTitle = "SHARE";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        if (newUser) {
                            activePanel = new TextBlock(menuFontLarge, shareYesText, 0, 0);
                        } else {
                            activePanel = new TextBlock(menuFontLarge, shareNoText, 0, 0);
                        }
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 31:
                        friendPhone = "";
                        subMenuIndex = 0;
                        editing = false;
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        activeLabels = friendLabels;
                        activeValues = friendValues;
                        activeOptions = null;
                        activeHints = friendHints;
                        activeKinds = friendKinds;
                        activeFlags = friendFlags;
                        activeMaxLengths = friendMaxLengths;
                        activeMaxValues = friendMaxValues;
                        continue;

                    // Выбор уровня и сложности
                    case 33:
                        // Clears any level code left from an earlier reply, so the game started
                        // from here does not reuse it.
                        levelCode = "";
                        subMenuIndex = 0;
                        // updateSubMenu runs right after subMenuIndex is reset to 0. With
                        // LEVEL_CHOICE at 0, it always leaves subMenuIndex at 1.
                        updateSubMenu();
                        // The form is skipped when DIFFICULTY_CHOICE is not 1 and either
                        // LEVEL_CHOICE is not 1 or no difficulty has any unlocked level.
                        if (LEVEL_CHOICE != 1 || unlockedLevels[0] <= 0 && unlockedLevels[1] <= 0 && unlockedLevels[2] <= 0) {
                            if (DIFFICULTY_CHOICE != 1) {
                                scheduleState(22, 0);
                                continue;
                            }
                        }
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        if (LEVEL_CHOICE == 1) {
                            if (DIFFICULTY_CHOICE == 1) {
                                // Shows the level one above levelNumber, and the stored difficulty
                                // as its option label. Any difficulty other than 1 or 2 shows
                                // EASY.
                                levelValues[0] = "" + (levelNumber + 1);
                                switch (difficulty) {
                                    case 1:
                                        levelValues[1] = "MEDIUM";
                                        break;
                                    case 2:
                                        levelValues[1] = "HARD";
                                        break;
                                    default:
                                        levelValues[1] = "EASY";
                                        break;
                                }
                                activeLabels = levelLabels;
                                activeValues = levelValues;
                                activeOptions = levelOptions;
                                activeHints = levelHints;
                                activeKinds = levelKinds;
                                activeFlags = levelFlags;
                                activeMaxLengths = levelMaxLengths;
                                activeMaxValues = levelMaxValues;
                            }
                        }
                        // Level-only layout, used when just DIFFICULTY_CHOICE is on.
                        if (LEVEL_CHOICE == 0) {
                            if (DIFFICULTY_CHOICE == 1) {
                                levelValues[0] = "" + (levelNumber + 1);
                                activeLabels = levelOnlyLabels;
                                activeValues = levelOnlyValues;
                                activeOptions = levelOnlyOptions;
                                activeHints = levelOnlyHints;
                                activeKinds = levelOnlyKinds;
                                activeFlags = levelOnlyFlags;
                                activeMaxLengths = levelOnlyMaxLengths;
                                activeMaxValues = levelOnlyMaxValues;
                            }
                        }
                        // Difficulty-only layout, used when just LEVEL_CHOICE is on.
                        if (LEVEL_CHOICE == 1) {
                            if (DIFFICULTY_CHOICE == 0) {
                                switch (difficulty) {
                                    case 1:
                                        levelValues[0] = "MEDIUM";
                                        break;
                                    case 2:
                                        levelValues[0] = "HARD";
                                        break;
                                    default:
                                        levelValues[0] = "EASY";
                                        break;
                                }
                                activeLabels = singleDifficultyLabels;
                                activeValues = singleDifficultyValues;
                                activeOptions = singleDifficultyOptions;
                                activeHints = singleDifficultyHints;
                                activeKinds = singleDifficultyKinds;
                                activeFlags = singleDifficultyFlags;
                                activeMaxLengths = singleDifficultyMaxLengths;
                                activeMaxValues = singleDifficultyMaxValues;
                            }
                        }
                        continue;

                    case 35:
                        screenTitle = "RATE IT";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        if (newUser) {
                            activePanel = new TextBlock(menuFontLarge, rateYesText, 0, 0);
                        } else {
                            activePanel = new TextBlock(menuFontLarge, rateNoText, 0, 0);
                        }
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 36:
                        subMenuIndex = 0;
                        editing = false;
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        activeLabels = rateLabels;
                        activeValues = rateValues;
                        activeOptions = rateOptions;
                        activeHints = rateHints;
                        activeKinds = rateKinds;
                        activeFlags = rateFlags;
                        activeMaxLengths = rateMaxLengths;
                        activeMaxValues = rateMaxValues;
                        continue;

                    // Загрузка ресурсов и заставка
                    case 50: {
                        // Loads every asset the menus, forms and title screens draw with. This
                        // setup runs when the logo animation ends, and every later state that uses
                        // menuFont, the icons or the sounds depends on it.
                        titleImage = ResourceLoader.loadImage("/title", true);
                        headerIcon = PackedImage.open("/icon.bin", 0, null, null);
                        softKeyIcons = PackedImage.open("/icons.bin", 0, null, null);
                        menuFont = new BitmapFont("/menufont1.bin", 32);
                        menuFontLarge = new BitmapFont("/menufont2.bin", 32);
                        // The returned objects are kept only to be passed to startPlayer by the
                        // key handlers.
                        okSound = MusicPlayer.getInstance().play("/ok");
                        backSound = MusicPlayer.getInstance().play("/back");
                        // Applies the saved sound setting before the first menu sound can play; 0
                        // means OFF, as in soundOptions.
                        if (soundOn == 0) {
                            MusicPlayer.setEnabled(false);
                        } else {
                            MusicPlayer.setEnabled(true);
                        }
                        affiliateId = 0;
                        websiteText = "WWW.FUNWORKS.EXAMPLE";
                        wapText = "WAP.FUNWORKS.EXAMPLE";
                        String affiliateLine = readDataLine(0);
                        if (affiliateLine != null) {
                            try {
                                affiliateId = Integer.parseInt(affiliateLine);
                            } catch (Exception e) {
                                affiliateId = 0;
                            }
                        }
                        String websiteLine = readDataLine(1);
                        if (websiteLine != null) {
                            websiteText = websiteLine;
                        }
                        String wapLine = readDataLine(2);
                        if (wapLine != null) {
                            wapText = wapLine;
                        }
                        // Recomputed here because menuFont is only now loaded; the menu setup
                        // repeats the same formula.
                        scrollLimit = GameScreen.screenHeight - menuFont.height * 4 / 2;
                        continue;
                    }

                    default:
                        continue;
                }
            }
        }
    }

    //Скоры
    private void showHiscores(int table)
    {
        // Builds ten ranked lines from scores[table]. They come out highest first, because
        // insertScore keeps each table in descending order. With the default scores the text
        // begins "1) - 100 ^^2) - 90 ^^".
        screenTitle = "HISCORES";
        String text = "";
        for (int i = 0; i < 10; i++) {
            text = text + (i + 1) + ") - " + scores[table][i] + " ^^";
        }
        activePanel = new TextBlock(menuFontLarge, text, 1, 0);
        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
    }

    // Ограничение прокрутки списка сверху
    private int clampScroll()
    {
        // Screen y of the first list row, less half a large-font height. It uses the same
        // placement as the list loops: row offset minus the scroll offset, measured from the
        // middle of the panel.
        int rowTop = -(scrollPos >> 8) - menuFontLarge.getHeight() / 2 + (bottomPos - topPos) / 2 + topPos;
        int minTop = topPos + GameScreen.screenHeight / 16;
        // The list may never start lower than a sixteenth of the screen height below the panel
        // top. For example, with topPos 50 and height 320, minTop is 70. If rowTop is 90,
        // scrollPos grows by 20 << 8 and rowTop becomes 70. The shift applies to the whole
        // difference, because << binds more loosely than minus.
        if (rowTop > minTop) {
            scrollPos -= minTop - rowTop << 8;
            rowTop += minTop - rowTop;
        }
        // Returns how far, in pixels, the first row has been scrolled above minTop; after the
        // correction this is never negative. The form scroll bar uses it as its offset.
        return minTop - rowTop;
    }

    //вызывается каждый кадр - основная логика и отрисовка
    public final int update(Graphics g, int avgMs, int deltaMs) {
        // currentTime sums real milliseconds, and gameTime counts 1/256 seconds. Each frame's step
        // is the difference of two rounded conversions, not deltaMs * 256 / 1000, so rounding
        // never accumulates. With 16 ms frames the steps are mostly 4 with an occasional 5,
        // totalling exactly 256 per second.
        lastTime = currentTime;
        currentTime += deltaMs;
        int newGameTime = (int) (currentTime << 8) / 1000;
        int oldGameTime = (int) (lastTime << 8) / 1000;
        prevDelta = frameDelta;
        frameDelta = newGameTime - oldGameTime;
        // A zero-length frame returns before gameTime advances or anything is drawn, so pending
        // switches wait for the next real frame.
        if (deltaMs == 0) {
            return 0;
        }
        gameTime += frameDelta;
        // Every frame starts with the soft-key bar hidden and the title empty. Each state's
        // drawing must set them again. Otherwise drawSoftKeys slides the bar off-screen and
        // drawBackground collapses the header, since both ease toward these targets.
        g.setFont(boldFont);
        setSoftKeys(-1, -1);
        setTitle("");
        if (stateChanged) //состояние изменено
        {
            stateStart = gameTime;
        }
        stateChanged = false;
        // Pending switches are applied before drawing. A state scheduled during the previous
        // frame's drawing or input is therefore set up and drawn in this same frame.
        advanceState();
        switch (screenState) {
            case 1: { // Анимация логотипа
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // The logo size is 80% of the shorter screen side.
                int side = GameScreen.screenWidth;
                if (side > GameScreen.screenHeight) {
                    side = GameScreen.screenHeight;
                }
                int size = side * 8 / 10; //размер логотипа 80%
                // Elapsed time since the state began, at 256 per second. During the first second
                // the logo grows along the first quarter of the sine curve. time * 64 >> 8 maps
                // 0..255 onto table steps 0..63, so at time 128 the step is 32 and scale is about
                // 180 * size (255 * sin 45 degrees).
                int time = (int) (gameTime - stateStart);
                int scale;
                int slideX;
                if (time >= 256) {
                    scale = size << 8;
                    slideX = 0;
                } else {
                    //увеличение
                    time = time * 64 >> 8;
                    // scale is in 8.8 fixed point. slideX, computed just below, starts at one full
                    // screen width (256 * width) and shrinks to almost nothing as the sine nears
                    // 255. This slides the second text in from the right.
                    scale = sine(time) * size;
                    if (scale <= 0) {
                        scale = 256;
                    }
                    //сдвиг надписи
                    slideX = 256 * GameScreen.screenWidth - sine(time) * GameScreen.screenWidth;
                }
                //изменение цвета
                int logoColor;
                int gamesColor;
                // Colours hold for two seconds. Over the third second, fade is added to green and
                // blue for the logo, turning red into white, and to all three channels for the
                // second text, turning black into white. The logo also shrinks by fade * 8. Once
                // time passes 768, three seconds, the title state 50 is scheduled.
                if (time < 512) {
                    logoColor = 0xff0000;
                    gamesColor = 0;
                } else {
                    int fade = time - 512;
                    if (fade > 255) {
                        fade = 255;
                    }
                    logoColor = 0xff0000 + fade + (fade << 8);
                    gamesColor = fade + (fade << 8) + (fade << 16);
                    scale -= fade << 3;
                }
                int logoHalfHeight = scale / 2;
                int logoHalfWidth = scale * 78 / 160;
                // Positions are in 1/256 pixels: screenWidth << 7 is half the width times 256, and
                // subtracting half the scaled size centres the drawing. The half-width uses 78/160
                // of scale, so the width taken for centring is 0.975 of the height.
                logo.drawText(g, "A", scale >> 8, (GameScreen.screenWidth << 7) - logoHalfWidth, (GameScreen.screenHeight << 7) - logoHalfHeight, logoColor, 0xffffff);
                // The second text has a fixed scale of 58% of size. It is shifted right and down
                // by 10/18 of that scale, plus slideX during the first second.
                int gamesScale = size * 58 / 100 << 8;
                int gamesHalfHeight = gamesScale / 2;
                int gamesHalfWidth = gamesScale * 78 / 160;
                int gamesShiftX = gamesScale * 10 / 18;
                int gamesShiftY = gamesScale * 10 / 18;
                games.drawText(g, "A", gamesScale >> 8, (GameScreen.screenWidth << 7) - gamesHalfWidth + gamesShiftX + slideX, (GameScreen.screenHeight << 7) - gamesHalfHeight + gamesShiftY, gamesColor,
                        0xffffff);
                if (time > 768) {
                    scheduleState(50, 0);
                }
                break;
            }

            case 2: //затемнение
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                scheduleState(3, 0);
                break;

            case 3: { //Меню и его анимация
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // -1 leaves the left soft key empty and 2 selects which icon the right soft key
                // shows. These calls must repeat every frame because of the reset at the top of
                // update.
                setTitle("MENU");
                setSoftKeys(-1, 2);
                drawPanel(g, false, true);
                // Menu rows are two font heights apart. The highlight is drawn first, behind the
                // text, at the selected row's offset. It goes through the same eased scrollPos, so
                // it moves with the list.
                int rowHeight = menuFont.getHeight() * 2;
                g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                drawHighlight(g, selection * rowHeight, false);
                // First row to draw: the row-aligned offset one full panel height above the
                // current scroll position, so rows entering from the top are drawn too. For
                // example, with panel height 200, scrollPos >> 8 at 60 and rows 20 apart, rowPos
                // is (-200 + 60) / 20 * 20 = -140, which is row -7.
                int rowPos = (-(bottomPos - topPos) + (scrollPos >> 8)) / rowHeight * rowHeight;
                int row = rowPos / rowHeight;
                while (true) {
                    int y = rowPos - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    // Rows wrap around the eight items, so the menu scrolls endlessly. Java's %
                    // keeps the sign of a negative row, hence the correction: row -7 gives -7 and
                    // then item 1.
                    int item = row % menuItems.length;
                    if (item < 0) {
                        item += menuItems.length;
                    }
                    menuFont.drawString(g, menuItems[item], GameScreen.screenWidth / 2, y - menuFont.getHeight() / 2, 2);
                    // The loop stops after drawing the first row below the panel, and the clip set
                    // earlier hides the overflow. Before leaving, scrollPos eases one eighth of
                    // the way toward the selected row, which animates the scrolling.
                    if (y > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        scrollPos -= (scrollPos - (selection * rowHeight << 8)) / 8;
                        break;
                    }
                    row++;
                    rowPos += rowHeight;
                }
                break;
            }

            case 4: { // Игра
                int result;
                // A level code of "0" ends play at once. So does a session already marked done by
                // the pause menu's EXIT.
                if (levelCode.compareTo("0") == 0) {
                    result = -1;
                } else if (!session.done) {
                    result = session.render(g, avgMs, deltaMs);
                } else {
                    result = -1;
                }
                // A render result of 1 is handled as a finished level. unlockedLevels for the
                // current difficulty is raised to session.level + 1 when that is higher, and the
                // record is saved.
                if (result == 1) {
                    Level.data = null;
                    Level.loaded = false;
                    if (session.level + 1 > unlockedLevels[difficulty]) {
                        unlockedLevels[difficulty] = session.level + 1;
                        saveSettings();
                    }
                    // Only a logged-on player continues online: newUser set by a successful login,
                    // a stored id, and no failed login since. The first time, firstRun is cleared
                    // and the notice in state 26 is shown, whose fire key submits the score. After
                    // that the score goes straight to the server, and state 28 then continues the
                    // game through 29.
                    if (newUser && playerId.length() != 0 && !loginFailed) {
                        if (firstRun == 1) {
                            firstRun = 0;
                            saveSettings();
                            scheduleState(26, 0);
                            break;
                        }
                        elapsedSeconds = (int) (currentTime - levelStartTime) / 1000;
                        submitScore(session.score, session.score - session.levelStartScore, elapsedSeconds, session.level, 28);
                        break;
                    }
                    // Otherwise the session is dropped and the connect dialog opens. returnState
                    // 33 makes a later successful login lead to the pre-game choice.
                    session = null;
                    returnState = 33;
                    scheduleState(13, 0);
                    break;
                }
                if (result == -1) {
                    // Game over or abort. The seconds played are added to totalScore, which
                    // submitLogin later sends. lastScore and lastLevel stay -1 unless the session
                    // really reached game over; state 21 uploads them.
                    elapsedSeconds = (int) (currentTime - levelStartTime) / 1000;
                    totalScore += elapsedSeconds;
                    lastScore = -1;
                    lastLevel = -1;
                    Level.data = null;
                    Level.loaded = false;
                    if (session.gameOver) {
                        // insertScore uses difficulty as the table index. A new hiscore is always
                        // saved, but the upload offer (21) appears only for a logged-on player;
                        // everyone else returns to the menu.
                        boolean newHiscore = insertScore(session.score, difficulty);
                        lastScore = session.score;
                        lastLevel = session.level;
                        session = null;
                        if (newHiscore) {
                            saveSettings();
                            if (newUser) {
                                scheduleState(21, 0);
                                break;
                            }
                        }
                    }
                    session = null;
                    scheduleState(3, 0);
                }
                break;
            }

            // Экраны с текстом
            case 5:
            case 6:
            case 7:
            case 9:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 26:
            case 28:
            case 30:
            case 32:
            case 34:
            case 35:
            case 37: {
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                setTitle(screenTitle);
                if (screenState == 9) {
                    setSoftKeys(3, 2);
                }
                if (screenState == 26) {
                    setSoftKeys(3, 2);
                }
                if (screenState == 30 || screenState == 35) {
                    if (newUser) {
                        setSoftKeys(3, 2);
                    } else {
                        setSoftKeys(3, 2);
                    }
                }
                if (screenState == 21) {
                    setSoftKeys(1, 2);
                }
                if (screenState == 17) {
                    setSoftKeys(3, -1);
                }
                if (screenState == 5) {
                    if (newUser) {
                        setSoftKeys(3, 0);
                    } else {
                        setSoftKeys(3, -1);
                    }
                }
                if (screenState == 7 || screenState == 6) {
                    setSoftKeys(3, -1);
                }
                if (screenState == 28 || screenState == 19 || screenState == 18 || screenState == 20 || screenState == 32
                        || screenState == 37 || screenState == 34) {
                    // Result screens offer the left soft key only when the server reply carried a
                    // URL. That key opens the link and exits.
                    if (urlLink.length() > 0) {
                        setSoftKeys(0, 2);
                    } else {
                        setSoftKeys(-1, 2);
                    }
                }
                if (screenState == 23) {
                    setSoftKeys(-1, 1);
                }
                drawPanel(g, true, true);
                g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                int top = topPos;
                scrollViewport = bottomPos - top;
                // scrollSmoothed moves one eighth of the way toward scrollTarget each frame. Both
                // are in 8.8, so >> 8 gives the text's pixel offset.
                scrollSmoothed += (scrollTarget - scrollSmoothed) / 8;
                activePanel.draw(g, GameScreen.screenWidth * 10 / 100, top - (scrollSmoothed >> 8), bottomPos);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // Scroll range in 8.8: the text height beyond the viewport plus two font heights
                // of extra travel. For a 300-pixel text in a 200-pixel viewport with 10-pixel
                // fonts, maxScroll is (100 + 20) << 8 = 30720.
                int maxScroll = (activePanel.getHeight() - scrollViewport << 8) + (menuFont.height * 2 << 8);
                if (maxScroll < 0) {
                    maxScroll = 0;
                }
                if (maxScroll > 0) {
                    // Полоса прокрутки
                    int barTop = topPos;
                    int barBottom = bottomPos;
                    int margin = (barBottom - barTop) / 8;
                    int trackTop = barTop + margin;
                    int trackBottom = barBottom - margin;
                    int trackWidth = GameScreen.screenWidth / 50;
                    int thumbWidth = GameScreen.screenWidth / 28;
                    int thumbHeight = GameScreen.screenHeight / 16;
                    g.setColor(100, 100, 100);
                    g.fillRect(rightPos - trackWidth / 2, trackTop, trackWidth, trackBottom - trackTop);
                    // The thumb sits in proportion to the scroll position. scrollTarget 15360 out
                    // of 30720 on a 150-pixel track puts it 75 pixels down. The track leaves an
                    // eighth of the panel height free at each end, and maxScroll is positive
                    // inside this branch, so it can be the divisor.
                    int thumbPos = scrollTarget * (trackBottom - trackTop) / maxScroll;
                    g.setColor(255, 255, 255);
                    g.fillRect(rightPos - thumbWidth / 2, trackTop + thumbPos - thumbHeight / 2, thumbWidth, thumbHeight);
                    g.setColor(100, 100, 100);
                    g.drawRect(rightPos - thumbWidth / 2, trackTop + thumbPos - thumbHeight / 2, thumbWidth, thumbHeight);
                }
                break;
            }

            // Формы ввода
            case 8:
            case 14:
            case 15:
            case 16:
            case 31:
            case 33:
            case 36: {
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // Each form sets its title and idle soft keys. While a field is being edited, the
                // keys switch to icons 1 and 2 whatever the form.
                switch (screenState) {
                    case 8:
                        setTitle("SETTINGS");
                        if (!editing) {
                            setSoftKeys(3, 2);
                        }
                        break;
                    case 14:
                        setTitle("LOGON");
                        if (!editing) {
                            setSoftKeys(3, 2);
                        }
                        break;
                    case 15:
                        setTitle("REGISTER 1/2");
                        if (!editing) {
                            setSoftKeys(3, 2);
                        }
                        break;
                    case 16:
                        setTitle("REGISTER 2/2");
                        if (!editing) {
                            setSoftKeys(3, 2);
                        }
                        break;
                    case 31:
                        setTitle("SHARE");
                        if (!editing) {
                            setSoftKeys(1, 2);
                        }
                        break;
                    case 33:
                        setTitle("CHOOSE");
                        if (!editing) {
                            setSoftKeys(3, 2);
                        }
                        break;
                    case 36:
                        setTitle("RATE IT");
                        if (!editing) {
                            setSoftKeys(1, 2);
                        }
                        break;
                    default:
                        break;
                }
                if (editing) {
                    setSoftKeys(1, 2);
                }
                drawPanel(g, false, true);
                g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                // Form rows are four font heights tall. The label is centred on the row position
                // and the value starts one and a half font heights below it. The highlight is two
                // font heights tall and centred two font heights down, so it covers the value
                // line.
                int rowHeight = menuFont.getHeight() * 4;
                drawHighlight(g, selection * rowHeight + menuFont.getHeight() * 2, editing);
                int rowPos = (-(bottomPos - topPos) + (scrollPos >> 8)) / rowHeight * rowHeight;
                int row = rowPos / rowHeight;
                while (true) {
                    int y = rowPos - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    // Forms do not wrap like the main menu; rows outside the label array are
                    // skipped.
                    if (row >= 0 && row < activeLabels.length) {
                        if (row < 0) {
                            row += activeLabels.length;
                        }
                        menuFontLarge.drawString(g, activeLabels[row], leftPos, y - menuFontLarge.getHeight() / 2, 0);
                        menuFontLarge.drawString(g, activeValues[row], GameScreen.screenWidth / 2, y + (menuFont.getHeight() + menuFont.getHeight() / 2), 2);
                    }
                    if (y > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        // After easing, clampScroll stops the first row from drifting below the
                        // top margin and returns the offset shown by the scroll bar. The bar
                        // appears only when all rows plus one spare row are taller than the panel.
                        // The offset is clamped into 0..maxScroll before it is scaled onto the
                        // track.
                        scrollPos -= (scrollPos - (selection * rowHeight << 8)) / 8;
                        int scrollOffset = clampScroll();
                        int maxScroll = (activeLabels.length + 1) * rowHeight - (bottomPos - topPos);
                        if (maxScroll > 0) {
                            // Полоса прокрутки
                            int barTop = topPos;
                            int barBottom = bottomPos;
                            int margin = (barBottom - barTop) / 8;
                            int trackTop = barTop + margin;
                            int trackBottom = barBottom - margin;
                            int trackWidth = GameScreen.screenWidth / 50;
                            int thumbWidth = GameScreen.screenWidth / 28;
                            int thumbHeight = GameScreen.screenHeight / 16;
                            g.setColor(100, 100, 100);
                            g.fillRect(rightPos - trackWidth / 2, trackTop, trackWidth, trackBottom - trackTop);
                            int offset = scrollOffset;
                            if (offset < 0) {
                                offset = 0;
                            }
                            if (offset > maxScroll) {
                                offset = maxScroll;
                            }
                            int thumbPos = offset * (trackBottom - trackTop) / maxScroll;
                            g.setColor(255, 255, 255);
                            g.fillRect(rightPos - thumbWidth / 2, trackTop + thumbPos - thumbHeight / 2, thumbWidth, thumbHeight);
                            g.setColor(100, 100, 100);
                            g.drawRect(rightPos - thumbWidth / 2, trackTop + thumbPos - thumbHeight / 2, thumbWidth, thumbHeight);
                        }
                        break;
                    }
                    row++;
                    rowPos += rowHeight;
                }
                break;
            }

            case 11: { // Обмен с сервером
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                drawPanel(g, false, false);
                // Shown while a request is outstanding. The red bar grows one pixel per 8 time
                // units (32 pixels a second) and wraps at its frame's width, half the screen. If
                // no reply has scheduled another state within 7680 units, 30 seconds, the timeout
                // screen follows.
                int centerX = GameScreen.screenWidth / 2;
                int textY = GameScreen.screenHeight * 50 / 100;
                menuFont.drawString(g, "COMMUNICATING", centerX, textY, 2);
                int barY = textY + menuFont.height + menuFont.height / 2;
                int barX = GameScreen.screenWidth / 4;
                g.setColor(0xff0000);
                g.fillRect(barX, barY, ((int) (gameTime - stateStart) >> 3) % (barX * 2), 8);
                g.setColor(0);
                g.drawRect(barX, barY, barX * 2, 8);
                if ((int) (gameTime - stateStart) > 7680) {
                    scheduleState(23, 0);
                }
                break;
            }

            case 12: // Реклама от сервера
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // Centres the advert image decoded by parseResponse. Fire, handled in
                // onKeyPressed, continues to resumeState.
                if (advertImage != null) {
                    int x = (GameScreen.screenWidth - advertImage.imageWidth) / 2;
                    int y = (GameScreen.screenHeight - advertImage.imageHeight()) / 2;
                    advertImage.draw(g, x, y);
                }
                if (urlLink.length() > 0) {
                    setSoftKeys(0, 2);
                    break;
                }
                setSoftKeys(-1, 2);
                break;

            case 13: {
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                setTitle("CONNECT");
                setSoftKeys(3, -1);
                drawPanel(g, false, true);
                g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                // Two fixed rows, two font heights apart, without wrapping; otherwise laid out
                // like the main menu.
                int rowHeight = menuFont.getHeight() * 2;
                drawHighlight(g, selection * rowHeight, false);
                int rowPos = (-(bottomPos - topPos) + (scrollPos >> 8)) / rowHeight * rowHeight;
                int row = rowPos / rowHeight;
                while (true) {
                    int y = rowPos - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    if (row >= 0 && row < dialogItems.length) {
                        menuFont.drawString(g, dialogItems[row], GameScreen.screenWidth / 2, y - menuFont.getHeight() / 2, 2);
                    }
                    if (y > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        scrollPos -= (scrollPos - (selection * rowHeight << 8)) / 8;
                        clampScroll();
                        break;
                    }
                    row++;
                    rowPos += rowHeight;
                }
                break;
            }

            case 22: {
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                drawPanel(g, false, false);
                int centerX = GameScreen.screenWidth / 2;
                int textY = GameScreen.screenHeight * 40 / 100;
                menuFont.drawString(g, "LOADING...", centerX, textY, 2);
                // The loading text is drawn for one frame. The next update applies state 4, whose
                // setup creates the game session before that frame is drawn.
                scheduleState(4, 0);
                break;
            }

            case 24:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // Counts frames rather than time, so the blank pause lasts 21 frames whatever the
                // frame rate before resumeState is scheduled.
                splashFrames++;
                if (splashFrames > 20) {
                    scheduleState(resumeState, 0);
                }
                break;

            case 25: { // Меню паузы
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                setTitle("MENU");
                drawPanel(g, false, true);
                g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                // Pause menu: three fixed rows laid out like the main menu, but not wrapping.
                int rowHeight = menuFont.getHeight() * 2;
                drawHighlight(g, selection * rowHeight, false);
                int rowPos = (-(bottomPos - topPos) + (scrollPos >> 8)) / rowHeight * rowHeight;
                int row = rowPos / rowHeight;
                while (true) {
                    int y = rowPos - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    if (row >= 0 && row < pauseItems.length) {
                        menuFont.drawString(g, pauseItems[row], GameScreen.screenWidth / 2, y - menuFont.getHeight() / 2, 2);
                    }
                    if (y > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        scrollPos -= (scrollPos - (selection * rowHeight << 8)) / 8;
                        clampScroll();
                        break;
                    }
                    row++;
                    rowPos += rowHeight;
                }
                break;
            }

            case 27:
                break;

            case 50: { // Заставка с адресом сайта
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                setTitle("-");
                setSoftKeys(-1, -1);
                // Title slide-in. remaining counts down from 1152 at 4 per time unit, reaching 0
                // after 288 units (1.125 s). The offset is the width times the sine difference
                // between step -80 + remaining / 8 and step -80. At the start that step is 64, the
                // peak, and -80 wraps to 176 in the negative half, so the image starts almost two
                // screen widths to the right and settles at 0.
                int remaining = 1152 - ((int) (gameTime - stateStart) << 2);
                int slide;
                if (remaining > 0) {
                    slide = (sine(-80 + (remaining >> 3)) - sine(-80)) * GameScreen.screenWidth >> 8;
                } else {
                    slide = 0;
                }
                titleImage.draw(g, (GameScreen.screenWidth - titleImage.imageWidth) / 2 + slide, (GameScreen.screenHeight - titleImage.imageHeight()) / 2);
                if (websiteText != null && wapText != null) {
                    // The two lines of text from setup alternate each second, since bit 8 of
                    // gameTime flips every 256 units. Anchor 20 is TOP | LEFT in the MIDP Graphics
                    // API.
                    if ((gameTime >> 8 & 1L) == 1L) {
                        int x = (GameScreen.screenWidth - boldFont.stringWidth(websiteText)) / 2;
                        int y = GameScreen.screenHeight - boldFont.getHeight() - 4;
                        g.setColor(0xff0000);
                        g.drawString(websiteText, x, y, 20);
                        break;
                    }
                    int x = (GameScreen.screenWidth - boldFont.stringWidth(wapText)) / 2;
                    int y = GameScreen.screenHeight - boldFont.getHeight() - 4;
                    g.setColor(0xff0000);
                    g.drawString(wapText, x, y, 20);
                }
                break;
            }

            case 51: { // Уход заставки
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                setTitle("-");
                setSoftKeys(-1, 2);
                // Exit animation: the same curve with elapsed time counting up, subtracted so the
                // image slides away to the left. After 1.125 s the menu is scheduled.
                int elapsed = (int) (gameTime - stateStart) << 2;
                int slide;
                if (elapsed > 0) {
                    slide = (sine(-80 + (elapsed >> 3)) - sine(-80)) * GameScreen.screenWidth >> 8;
                } else {
                    slide = 0;
                }
                titleImage.draw(g, (GameScreen.screenWidth - titleImage.imageWidth) / 2 - slide, (GameScreen.screenHeight - titleImage.imageHeight()) / 2);
                if ((int) (gameTime - stateStart) << 2 > 1152) {
                    scheduleState(3, 0);
                }
                break;
            }

            case 201:
                // Waits 1000 units, just under four seconds, before switching to the logo state.
                if (gameTime - stateStart > 1000L) {
                    scheduleState(1, 0);
                }
                break;

            default:
                g.setColor(0);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                break;
        }
        // The soft-key bar and header are drawn on top of every screen except play. They come
        // after the screen content so they stay in front.
        if (screenState != 4) {
            drawSoftKeys(g);
            drawBackground(g);
        }
        // -1 tells the caller to end the application. exitRequested is set by the menu's EXIT, by
        // opening a link, and by the timeout screen.
        if (exitRequested) {
            return -1;
        }
        return 0;
    }

    // Подсветка выбранного пункта
    private void drawHighlight(Graphics graphics, int rowY, boolean active) {
        int left = leftPos;
        int right = rightPos;
        int margin = (right - left) / 10;
        int boxLeft = left + margin;
        int boxRight = right - margin;
        int boxHeight = menuFont.getHeight() * 10 / 5;
        // Uses the same row-to-screen formula as the list loops, so rowY must be the row's
        // unscrolled offset in pixels.
        int y = rowY - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
        if (active) {
            // While the row is being edited, the fill pulses once a second. The sine of the low 8
            // bits of gameTime swings about ±255, giving green 204 ±15 and blue 153 ±31.
            int pulse = sine((int) gameTime & 0xff);
            graphics.setColor(255, 204 + pulse / 16, 153 + pulse / 8);
        } else {
            graphics.setColor(227, 227, 227);
        }
        // cornerRadius comes from the last drawPanel call, which must have run earlier in the same
        // frame.
        graphics.fillRoundRect(boxLeft, y - boxHeight / 2, boxRight - boxLeft, boxHeight, cornerRadius, cornerRadius);
        graphics.setColor(100, 100, 100);
        graphics.drawRoundRect(boxLeft, y - boxHeight / 2, boxRight - boxLeft, boxHeight, cornerRadius, cornerRadius);
    }

    private void updateSubMenu() {
        // Sets subMenuIndex to 1 unless it is already nonzero, or LEVEL_CHOICE is on and the
        // current difficulty has an unlocked level. In those cases a value of 1 is reset to 0 when
        // DIFFICULTY_CHOICE is off; otherwise nothing changes.
        if (LEVEL_CHOICE == 1 && unlockedLevels[difficulty] > 0 || subMenuIndex != 0) {
            if (DIFFICULTY_CHOICE != 1 && subMenuIndex == 1) {
                subMenuIndex = 0;
                return;
            }
            return;
        }
        subMenuIndex = 1;
    }

    /**
     * Inserts score into one descending ten-entry table by bubbling it up from the bottom; a table
     * outside 0..2 falls back to 0. Example with the defaults 100 down to 10 and score 55: ranks 9
     * to 5 each take 55 after pushing their old value one place down. Rank 4 holds 60, so the loop
     * stops, leaving 100, 90, 80, 70, 60, 55, 50, 40, 30, 20. A score that is only equal to an
     * entry does not pass it.
     */
    private boolean insertScore(int score, int table) {
        boolean inserted = false;
        if (table < 0) {
            table = 0;
        }
        if (table > 2) {
            table = 0;
        }
        for (int rank = 9; rank >= 0 && score > scores[table][rank]; rank--) {
            if (rank < 9) {
                scores[table][rank + 1] = scores[table][rank];
            }
            scores[table][rank] = score;
            inserted = true;
        }
        return inserted;
    }

    /**
     * Stores the icons for the next drawSoftKeys and sets the bar's target top in 8.8. With both
     * keys -1 the bar hides just below the screen; otherwise its top sits four pixels above
     * scrollLimit.
     */
    private void setSoftKeys(int left, int right) {
        softKeyLeft = left;
        softKeyRight = right;
        if (softKeyLeft == -1 && softKeyRight == -1) {
            panelTargetY = GameScreen.screenHeight + 1 << 8;
        } else {
            panelTargetY = scrollLimit - 4 << 8;
        }
    }

    private void drawSoftKeys(Graphics graphics) {
        // Eases the bar one eighth of the remaining distance per frame. Nothing is drawn while the
        // bar's top is at or below the screen bottom.
        panelY += panelTargetY - panelY >> 3;
        int barY = panelY >> 8;
        if (barY >= GameScreen.screenHeight) {
            return;
        }
        graphics.setColor(48, 48, 48);
        graphics.fillRect(0, barY, GameScreen.screenWidth, GameScreen.screenHeight - barY);
        int margin = GameScreen.screenWidth / 48;
        // Icons are centred vertically in the visible part of the bar, so they rise with it as it
        // slides in.
        int iconY = (GameScreen.screenHeight - barY) / 2 + barY - softKeyIcons.height / 2;
        if (softKeyLeft != -1) {
            softKeyIcons.draw(graphics, softKeyLeft, margin, iconY);
        }
        if (softKeyRight != -1) {
            softKeyIcons.draw(graphics, softKeyRight, GameScreen.screenWidth - margin - softKeyIcons.width, iconY);
        }
    }

    /**
     * A non-empty title targets the header at a quarter of the screen height, in 8.8. An empty one
     * targets -1, which shrinks the header until its height is no longer positive and
     * drawBackground stops drawing it.
     */
    private void setTitle(String title) {
        titleText = title;
        if (titleText.length() != 0) {
            labelTargetY = GameScreen.screenHeight * 25 / 100 << 8;
        } else {
            labelTargetY = -1;
        }
    }

    // Шапка с градиентом и заголовком
    private void drawBackground(Graphics graphics) {
        labelY += labelTargetY - labelY >> 3;
        // The header is two thirds as tall as the eased label position. For example, it is 80
        // pixels on a 480-pixel screen once labelY settles at 120 << 8.
        int headerHeight = (labelY >> 8) * 2 / 3;
        if (headerHeight <= 0) {
            return;
        }
        // The gradient components are kept in 8.8, so fractional per-row steps still add up. With
        // a 100-row header, red steps by -53 per row, from 50944 >> 8 = 199 down to about 178 at
        // the bottom.
        int red = 50944;
        int green = 50944;
        int blue = 12288;
        int endRed = 45568;
        int endGreen = 46592;
        int endBlue = 11264;
        int stepRed = (endRed - red) / headerHeight;
        int stepGreen = (endGreen - green) / headerHeight;
        int stepBlue = (endBlue - blue) / headerHeight;
        int left = 0;
        for (int row = 0; row < headerHeight; row++) {
            graphics.setColor(red >> 8, green >> 8, blue >> 8);
            graphics.fillRect(left, row, GameScreen.screenWidth, 1);
            red += stepRed;
            green += stepGreen;
            blue += stepBlue;
        }
        int iconX = GameScreen.screenWidth / 20;
        headerIcon.draw(graphics, 0, iconX, headerHeight - headerIcon.height / 2);
        // The title needs more than one character. The title screens pass "-", which keeps the
        // header visible but draws no title box.
        if (menuFont != null && titleText.length() > 1) {
            int slideY = 0;
            // While a transition runs, the title box drops one pixel per 8 time units. Otherwise
            // it starts remaining >> 3 pixels lower and settles when remaining reaches zero.
            // remaining is half the panel's smaller side, less 5, minus the elapsed time units.
            if (transitioning) {
                slideY += (int) (gameTime - transitionStart) >> 3;
            } else {
                int labelTop = labelTargetY >> 8;
                int panelTop = panelTargetY >> 8;
                int top = labelTop + GameScreen.screenHeight / 40;
                int bottom = panelTop - GameScreen.screenHeight / 20;
                int margin = GameScreen.screenWidth / 20;
                int size = GameScreen.screenWidth - margin - margin;
                if (bottom - top < size) {
                    size = bottom - top;
                }
                int half = size / 2;
                half -= 5;
                int remaining = half - (int) (gameTime - stateStart);
                if (remaining > 0) {
                    slideY += remaining >> 3;
                }
            }
            int textRight = GameScreen.screenWidth - GameScreen.screenWidth / 8;
            int textY = headerHeight - menuFont.height / 2;
            // The first drawString's return value is used as the text width to place the white box
            // behind the title. The text is drawn again on top only when the box is at rest.
            int textLeft = textRight - menuFont.drawString(graphics, titleText, textRight, textY, 9);
            int boxLeft = textLeft - GameScreen.screenWidth / 32;
            int boxRight = textRight + GameScreen.screenWidth / 32;
            int boxTop = textY - GameScreen.screenWidth / 32;
            graphics.setColor(255, 255, 255);
            graphics.fillRoundRect(boxLeft, boxTop + slideY, boxRight - boxLeft, headerHeight - boxTop + 10, 8, 8);
            if (slideY == 0) {
                menuFont.drawString(graphics, titleText, textRight, textY + slideY, 8);
            }
        }
    }

    // Панель содержимого с анимацией раскрытия
    public final void drawPanel(Graphics g, boolean bordered, boolean animated) {
        // Derives the panel from the header and soft-key targets, not their eased positions. The
        // full, unanimated bounds are published in leftPos, topPos, rightPos and bottomPos for
        // list layout, highlights, touch mapping and scroll bars.
        int top = labelTargetY >> 8;
        int bottom = panelTargetY >> 8;
        top += GameScreen.screenHeight / 40;
        bottom -= GameScreen.screenHeight / 20;
        int left = GameScreen.screenWidth / 20;
        int right = GameScreen.screenWidth - left;
        leftPos = left;
        topPos = top;
        rightPos = right;
        bottomPos = bottom;
        // A running transition shrinks the panel by 2 pixels per time unit on each side, 512
        // pixels a second. Once it collapses to a 10-pixel box at the centre, transitioning is
        // cleared and transitionTarget is scheduled. A transition therefore completes only in a
        // state whose drawing calls drawPanel.
        if (transitioning) {
            int shrink = (int) (gameTime - transitionStart) << 1;
            left += shrink;
            right -= shrink;
            top += shrink;
            bottom -= shrink;
            boolean closed = false;
            if (right < left) {
                closed = true;
                left = GameScreen.screenWidth / 2 - 5;
                right = GameScreen.screenWidth / 2 + 5;
            }
            if (bottom < top) {
                closed = true;
                int labelTop = labelTargetY >> 8;
                top = ((panelTargetY >> 8) - labelTop) / 2 + labelTop;
                top -= 5;
                bottom = top + 10;
            }
            if (closed) {
                transitioning = false;
                scheduleState(transitionTarget, 0);
            }
        } else if (animated) {
            // Opening animation for a freshly entered state. The inset starts at half the panel's
            // smaller side less 5 and falls by 2 per time unit. The panel therefore grows out of a
            // 10-pixel strip across its centre, running along the longer side.
            int maxInset = right - left;
            if (bottom - top < maxInset) {
                maxInset = bottom - top;
            }
            maxInset = maxInset / 2;
            maxInset -= 5;
            int inset = maxInset - ((int) (gameTime - stateStart) << 1);
            if (inset > 0) {
                left += inset;
                right -= inset;
                top += inset;
                bottom -= inset;
                if (right < left) {
                    left = GameScreen.screenWidth / 2 - 5;
                    right = GameScreen.screenWidth / 2 + 5;
                }
                if (bottom < top) {
                    int labelTop = labelTargetY >> 8;
                    top = ((panelTargetY >> 8) - labelTop) / 2 + labelTop;
                    top -= 5;
                    bottom = top + 10;
                }
            }
        }
        // The corner radius is 1/40 of the longer screen side.
        int radius = GameScreen.screenHeight > GameScreen.screenWidth ? GameScreen.screenHeight / 40 : GameScreen.screenWidth / 40;
        if (!bordered) {
            g.setColor(240, 240, 240);
            g.fillRoundRect(left, top, right - left, bottom - top, radius, radius);
        } else {
            g.setColor(227, 227, 227);
            g.fillRoundRect(left, top, right - left, bottom - top, radius, radius);
            g.setColor(100, 100, 100);
            g.drawRoundRect(left, top, right - left, bottom - top, radius, radius);
        }
        // The clip follows the animated rectangle, inset by a 64th of the screen height at top and
        // bottom, so list content stays inside the panel as it grows or shrinks.
        clipLeft = left;
        clipTop = top;
        clipRight = right;
        clipBottom = bottom;
        clipTop += GameScreen.screenHeight / 64;
        clipBottom -= GameScreen.screenHeight / 64;
        cornerRadius = radius;
    }

    /**
     * Writes count bytes of s, one byte per char with only the low 8 bits kept, and pads with
     * zeros when s is shorter. Characters beyond count are dropped.
     */
    private void putString(byte data[], int offset, String s, int count) {
        int i;
        for (i = 0; i < count; i++) {
            if (i < s.length()) {
                data[offset + i] = (byte) s.charAt(i);
            } else {
                data[offset + i] = 0;
            }
        }
        data[offset + i + (count - 1)] = 0;
    }

    /**
     * Rebuilds a string from count bytes and skips every zero byte wherever it occurs, so the
     * padding written by putString disappears.
     */
    private String readString(byte data[], int offset, int count) {
        String s = "";
        for (int i = 0; i < count; i++) {
            byte b = data[offset + i];
            if (b != 0) {
                s = s + (char) b;
            }
        }
        return s;
    }

    /**
     * Stores value little-endian, lowest byte first, with 128 subtracted from each byte. For 300,
     * the bytes 44 and 1 become -84 and -127, and the two zero bytes become -128.
     */
    private void putInt(byte data[], int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) ((value & 0xff) - 128);
            value >>= 8;
        }
    }

    /**
     * Inverse of putInt: reads the bytes from the highest down and adds 128 back. -84, -127, -128,
     * -128 read as 0, 0, 1, 44, which gives 300. Negative values survive through overflow: -1 is
     * stored as four 127s and read back as 0xFFFFFFFF.
     */
    private int readInt(byte data[], int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) + (data[offset + (3 - i)] + 128);
        }
        return value;
    }

    // Загрузка настроек
    private void loadSettings() {
        // Sets every default first, then overwrites them only when the stored record has exactly
        // 174 bytes: an 18-byte player id, nine ints and thirty hiscore ints. A missing record, or
        // one of any other size, leaves all defaults in place, including passcode -1 and firstRun
        // 1.
        playerId = "";
        passcode = -1;
        gamesPlayed = 0;
        totalScore = 0;
        firstRun = 1;
        unlockedLevels = new int[3];
        unlockedLevels[0] = 0;
        unlockedLevels[1] = 0;
        unlockedLevels[2] = 0;
        difficulty = 0;
        soundOn = 0;
        scores = new int[3][10];
        for (int i = 0; i < 10; i++) {
            // Each difficulty's default table holds 100 down to 10.
            scores[0][i] = (10 - i) * 10;
            scores[1][i] = (10 - i) * 10;
            scores[2][i] = (10 - i) * 10;
        }
        byte data[] = ResourceLoader.loadRecord("settings");
        if (data != null && data.length == 18 + 9 * 4 + 10 * 3 * 4) {
            int offset = 0;
            playerId = readString(data, offset, 18);
            offset += 18;
            passcode = readInt(data, offset);
            offset += 4;
            gamesPlayed = readInt(data, offset);
            offset += 4;
            totalScore = readInt(data, offset);
            offset += 4;
            firstRun = readInt(data, offset);
            offset += 4;
            unlockedLevels[0] = readInt(data, offset);
            offset += 4;
            unlockedLevels[1] = readInt(data, offset);
            offset += 4;
            unlockedLevels[2] = readInt(data, offset);
            offset += 4;
            difficulty = readInt(data, offset);
            offset += 4;
            soundOn = readInt(data, offset);
            offset += 4;
            // Hiscores are stored interleaved by rank: rank 0 of tables 0, 1 and 2, then rank 1 of
            // each, and so on. saveSettings writes the same order.
            for (int k = 0; k < 10; k++) {
                scores[0][k] = readInt(data, offset);
                offset += 4;
                scores[1][k] = readInt(data, offset);
                offset += 4;
                scores[2][k] = readInt(data, offset);
                offset += 4;
            }
        }
    }

    // Сохранение настроек
    private void saveSettings() {
        // Field order and sizes must match loadSettings. A different total length makes
        // loadSettings ignore the whole record and fall back to defaults.
        byte data[] = new byte[18 + 9 * 4 + 10 * 3 * 4];
        int offset = 0;
        putString(data, offset, playerId, 18);
        offset += 18;
        putInt(data, offset, passcode);
        offset += 4;
        putInt(data, offset, gamesPlayed);
        offset += 4;
        putInt(data, offset, totalScore);
        offset += 4;
        putInt(data, offset, firstRun);
        offset += 4;
        putInt(data, offset, unlockedLevels[0]);
        offset += 4;
        putInt(data, offset, unlockedLevels[1]);
        offset += 4;
        putInt(data, offset, unlockedLevels[2]);
        offset += 4;
        putInt(data, offset, difficulty);
        offset += 4;
        putInt(data, offset, soundOn);
        offset += 4;
        for (int j = 0; j < 10; j++) {
            putInt(data, offset, scores[0][j]);
            offset += 4;
            putInt(data, offset, scores[1][j]);
            offset += 4;
            putInt(data, offset, scores[2][j]);
            offset += 4;
        }
        ResourceLoader.saveRecord("settings", data);
    }

    //выбор пункта главного меню
    public final void selectMenuItem() {
        // Maps the unbounded selection to one of the eight items with a sign-corrected modulo.
        // Nothing happens while a transition is already running.
        int idx = selection % menuItems.length;
        if (idx < 0) {
            idx += menuItems.length;
        }
        if (transitioning) {
            return;
        }
        switch (idx) {
            case 0:             // Начать игру
                // PLAY starts without going online for the first three games, or after a
                // successful login in this run. Otherwise, a stored id with no failed login goes
                // to the login form, and anything else goes to the connect dialog. Both set
                // returnState 33, so success leads to the pre-game choice.
                if (gamesPlayed < 3) {
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 33;
                    break;
                }
                if (newUser) {
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 33;
                    break;
                }
                if (playerId.length() != 0 && !loginFailed) {
                    transitioning = true;
                    transitionStart = gameTime;
                    returnState = 33;
                    transitionTarget = 14;
                    break;
                }
                transitioning = true;
                transitionStart = gameTime;
                returnState = 33;
                transitionTarget = 13;
                break;
            case 1:             //Лучшие результаты
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 5;
                break;
            case 2:             //Поделиться
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 30;
                break;
            case 3:             //Рейтинг
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 35;
                break;
            case 4:             //Настройки
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 8;
                break;
            case 5:             //Справка
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 7;
                break;
            case 6:             //О программе
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 6;
                break;
            case 7:             //Выход
                // EXIT starts no transition; update returns -1 at the end of the current frame.
                exitRequested = true;
                break;
            default:
                break;
        }
    }

    private void selectPauseItem() {
        // CONTINUE and EXIT set screenState to 4 directly, so state 4's setup does not replace the
        // running session. EXIT marks the session done, which state 4 turns into the end-of-game
        // path on its next frame. HELP goes to state 7, whose back key returns here because a
        // session still exists.
        switch (selection) {
            case 0: // Continue
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    screenState = 4;
                }
                break;
            case 1: // Help
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 7;
                }
                break;
            case 2: // Exit
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(backSound, 1);
                    session.done = true;
                    screenState = 4;
                }
                break;
            default:
                break;
        }
    }

    private void selectDialogItem() {
        // Row 0 opens the login form (14) and row 1 the first registration form (15). returnState,
        // set by whoever opened this dialog, decides where a later successful login leads.
        switch (selection) {
            case 0: //Existing user
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(backSound, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 14;
                }
                break;
            case 1: // New user
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 15;
                }
                break;
            default:
                break;
        }
    }

    private void activateItem() {
        // Fire on a form row depends on its kind. Kind 0 starts digit entry, replacing the value
        // with the hint when the hint is not null; the login PINCODE placeholder becomes empty,
        // for example. Kind 1 starts multi-tap text entry limited to the row's maximum length.
        // Kind 2 advances to the next option, wrapping at the end.
        switch (activeKinds[selection]) {
            case 0:
                editing = true;
                if (activeHints[selection] != null) {
                    activeValues[selection] = activeHints[selection];
                }
                break;
            case 1:
                maxNameLength = activeMaxLengths[selection];
                setNameText(activeValues[selection]);
                nameEditing = true;
                editing = true;
                break;
            case 2: {
                int j;
                for (j = 0; j < activeOptions[selection].length; j++) {
                    // Options are matched case-insensitively. j reaches the array length only when
                    // nothing matched, which the check below turns into the first option.
                    if (activeOptions[selection][j].toUpperCase().compareTo(activeValues[selection].toUpperCase()) == 0) {
                        j++;
                        j %= activeOptions[selection].length;
                        activeValues[selection] = activeOptions[selection][j];
                        break;
                    }
                }
                if (j == activeOptions[selection].length) {
                    activeValues[selection] = activeOptions[selection][0];
                }
                onFieldChanged();
                break;
            }
            default:
                break;
        }
    }

    //обработчик нажатия клавиш
    public final void onKeyPressed(int keys) {
        // keys is a bit set. 1 is fire; 2 and 4 step values down and up; 8 and 0x10 move the
        // selection back and forward. 0x20 and 0x40 are the left and right soft keys, which
        // onPointerPressed also sends for taps on the bar. 0x200 to 0x40000 are digits 0 to 9,
        // 0x80000 is clear, and 0x100000 means GameScreen.typedChar holds a typed character.
        switch (screenState) {
            case 3:
                if ((keys & 8) == 8) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    selection--;
                }
                if ((keys & 0x10) == 16) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    selection++;
                }
                // Fire or the right soft key activates the highlighted item.
                if ((keys & 1) != 1 && (keys & 0x40) != 64) {
                    break;
                }
                MusicPlayer.getInstance().startPlayer(okSound, 1);
                selectMenuItem();
                break;

            case 4:
                // The right soft key opens the pause menu; every other key goes to the session.
                if ((keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    scheduleState(25, 0);
                    break;
                }
                if (session != null) {
                    session.onKey(keys);
                }
                break;

            case 5:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                // The key sound plays for any key here, before the specific checks.
                MusicPlayer.getInstance().startPlayer(okSound, 1);
                if ((keys & 1) == 1 || (keys & 0x20) == 32) {
                    urlLink = "";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                if ((keys & 2) == 2) {
                    // Left cycles the tables backward: adding 2 modulo 3 is the same as
                    // subtracting 1, so table 0 goes to 2, then 1, then 0.
                    subMenuIndex += 2;
                    subMenuIndex %= 3;
                    showHiscores(subMenuIndex);
                }
                if ((keys & 4) == 4) {
                    subMenuIndex++;
                    subMenuIndex %= 3;
                    showHiscores(subMenuIndex);
                }
                // A logged-on player can upload with the right soft key; score, seconds and level
                // are all sent as 0 here.
                if ((keys & 0x40) == 64 && newUser) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    submitGameOver(0, 0, 0);
                }
                break;

            case 6:
            case 7:
                handleScroll(keys);
                if ((keys & 1) != 1 && (keys & 0x20) != 32) {
                    break;
                }
                urlLink = "";
                // Help reached from the pause menu returns there while a session exists; otherwise
                // it returns to the main menu.
                if (session != null) {
                    if (!transitioning) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 25;
                    }
                    break;
                }
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 8:
            case 14:
            case 15:
            case 16:
            case 31:
            case 33:
            case 36:
                // During multi-tap entry every key goes to handleNameKey, and the field shows the
                // buffer as it changes. The right soft key ends entry and runs onFieldChanged.
                if (nameEditing) {
                    handleNameKey(keys);
                    activeValues[selection] = nameText();
                    if ((keys & 0x40) == 64) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        nameEditing = false;
                        editing = false;
                        onFieldChanged();
                    }
                    break;
                }
                if (!editing) {
                    // Browsing mode: moving up and down stays within the form's rows and does not
                    // wrap.
                    if ((keys & 8) == 8 && selection > 0) {
                        selection--;
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                    }
                    if ((keys & 0x10) == 16 && selection < activeLabels.length - 1) {
                        selection++;
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                    }
                    // Left on a row with flag 1: a number is decreased and passed through
                    // clampLow, which wraps the level field, and a non-numeric value counts as 0.
                    // An option row steps to the previous option, wrapping from the first to the
                    // last.
                    if ((keys & 2) == 2 && activeFlags[selection] == 1) {
                        if (activeKinds[selection] == 0) {
                            MusicPlayer.getInstance().startPlayer(okSound, 1);
                            int value;
                            try {
                                value = Integer.parseInt(activeValues[selection]);
                            } catch (Exception e) {
                                value = 0;
                            }
                            value--;
                            int clamped = clampLow(value);
                            activeValues[selection] = "" + clamped;
                            onFieldChanged();
                        }
                        if (activeKinds[selection] == 2) {
                            MusicPlayer.getInstance().startPlayer(okSound, 1);
                            int option = 0;
                            while (option < activeOptions[selection].length) {
                                if (activeOptions[selection][option].toUpperCase().compareTo(activeValues[selection].toUpperCase()) != 0) {
                                    option++;
                                    continue;
                                }
                                if (--option < 0) {
                                    option = activeOptions[selection].length - 1;
                                }
                                activeValues[selection] = activeOptions[selection][option];
                                break;
                            }
                            if (option == activeOptions[selection].length) {
                                activeValues[selection] = activeOptions[selection][0];
                            }
                            onFieldChanged();
                        }
                    }
                    // Right mirrors left, using clampHigh and the next option.
                    if ((keys & 4) == 4) {
                        if (activeKinds[selection] == 0 && activeFlags[selection] == 1) {
                            MusicPlayer.getInstance().startPlayer(okSound, 1);
                            int value;
                            try {
                                value = Integer.parseInt(activeValues[selection]);
                            } catch (Exception e) {
                                value = 0;
                            }
                            value++;
                            int clamped = clampHigh(value);
                            activeValues[selection] = "" + clamped;
                            onFieldChanged();
                        }
                        if (activeKinds[selection] == 2) {
                            MusicPlayer.getInstance().startPlayer(okSound, 1);
                            int option;
                            for (option = 0; option < activeOptions[selection].length; option++) {
                                if (activeOptions[selection][option].toUpperCase().compareTo(activeValues[selection].toUpperCase()) == 0) {
                                    option++;
                                    option %= activeOptions[selection].length;
                                    activeValues[selection] = activeOptions[selection][option];
                                    break;
                                }
                            }
                            if (option == activeOptions[selection].length) {
                                activeValues[selection] = activeOptions[selection][0];
                            }
                            onFieldChanged();
                        }
                    }
                    // The right soft key submits the whole form; the break skips the fire handling
                    // below.
                    if ((keys & 0x40) == 64) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        submitForm();
                        break;
                    }
                    if ((keys & 0x20) == 32) {
                        MusicPlayer.getInstance().startPlayer(backSound, 1);
                        handleBack();
                    }
                } else {
                    // Ввод цифр с клавиатуры
                    int digit = -1;
                    // Digit entry. The switch compares the masked keys with single values, so
                    // exactly one digit bit must be set. A typed character from '0' to '9' takes
                    // precedence over it.
                    switch (keys & 0x7fe00) {
                        case 512:
                            digit = 0;
                            break;
                        case 1024:
                            digit = 1;
                            break;
                        case 2048:
                            digit = 2;
                            break;
                        case 4096:
                            digit = 3;
                            break;
                        case 8192:
                            digit = 4;
                            break;
                        case 16384:
                            digit = 5;
                            break;
                        case 32768:
                            digit = 6;
                            break;
                        case 65536:
                            digit = 7;
                            break;
                        case 131072:
                            digit = 8;
                            break;
                        case 262144:
                            digit = 9;
                            break;
                        default:
                            break;
                    }
                    if ((keys & 0x100000) == 0x100000 && GameScreen.typedChar >= '0' && GameScreen.typedChar <= '9') {
                        digit = GameScreen.typedChar - 48;
                    }
                    if (digit != -1) {
                        // A digit is appended only while the text is shorter than the row's
                        // maximum length and, when a maximum value is set, the current number is
                        // still below it. For PINCODE (length 4, limit 9999), "123" accepts a
                        // fourth digit, but "1234" does not because of its length.
                        if (activeKinds[selection] == 0 && activeValues[selection].length() < activeMaxLengths[selection]) {
                            int limit = activeMaxValues[selection];
                            int current;
                            try {
                                current = Integer.parseInt(activeValues[selection]);
                            } catch (Exception e) {
                                current = 0;
                            }
                            if (limit == -1 || limit != -1 && current < limit) {
                                activeValues[selection] = activeValues[selection] + Integer.toString(digit);
                            }
                        }
                        if (activeKinds[selection] == 1 && activeValues[selection].length() < activeMaxLengths[selection]) {
                            int limit = activeMaxValues[selection];
                            int current = Integer.parseInt(activeValues[selection]);
                            if (limit == -1 || limit != -1 && current < limit) {
                                activeValues[selection] = activeValues[selection] + Integer.toString(digit);
                            }
                        }
                    }
                    // Backspace
                    if ((keys & 0x100000) == 0x100000 && (GameScreen.typedChar == '\b' || GameScreen.typedChar == '\ufff8')) {
                        // A typed backspace becomes the clear bit, so a single branch handles
                        // both.
                        keys = 0x80000;
                    }
                    // While editing, clear or the left soft key removes the last character of a
                    // digit field.
                    if (((keys & 0x20) == 32 || (keys & 0x80000) == 0x80000) && editing) {
                        MusicPlayer.getInstance().startPlayer(backSound, 1);
                        if (activeKinds[selection] == 0 && activeValues[selection].length() > 0) {
                            activeValues[selection] = activeValues[selection].substring(0, activeValues[selection].length() - 1);
                        }
                    }
                }
                // Enter работает как выбор
                if ((keys & 0x100000) == 0x100000 && (GameScreen.typedChar == '\r' || GameScreen.typedChar == '\n')) {
                    // Enter becomes the right soft key only after the blocks above have run. It
                    // therefore finishes an edit but never reaches submitForm.
                    keys = 64;
                }
                // Fire while browsing activates the row. The right soft key while editing leaves
                // edit mode and runs onFieldChanged, which may rewrite the value, for example the
                // age clamp or the country code.
                if (!editing && (keys & 1) == 1 || editing && (keys & 0x40) == 64) {
                    if (editing) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        editing = false;
                        onFieldChanged();
                        break;
                    }
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    activateItem();
                }
                break;

            case 9:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    startLogon();
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backSound, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 12:
                MusicPlayer.getInstance().startPlayer(okSound, 1);
                // Fire continues to where the server reply would have led, stored in resumeState.
                // The left soft key opens the reply's URL and exits.
                if ((keys & 1) == 1) {
                    scheduleState(resumeState, 0);
                }
                if ((keys & 0x20) == 32 && urlLink.length() != 0) {
                    openUrl();
                    exitRequested = true;
                }
                break;

            case 13:
                // The connect dialog has two fixed rows, so selection stays at 0 or 1.
                if ((keys & 8) == 8) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    if (selection > 0) {
                        selection--;
                    }
                }
                if ((keys & 0x10) == 16) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    if (selection < 1) {
                        selection++;
                    }
                }
                if ((keys & 1) == 1) {
                    selectDialogItem();
                }
                if ((keys & 0x20) == 32) {
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 17:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) != 1 && (keys & 0x20) != 32) {
                    break;
                }
                MusicPlayer.getInstance().startPlayer(okSound, 1);
                transitioning = true;
                transitionStart = gameTime;
                // Returns to the form that failed validation, or to whichever state last set
                // resumeState.
                transitionTarget = resumeState;
                break;

            case 18:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) != 1 && (keys & 0x40) != 64) {
                    break;
                }
                MusicPlayer.getInstance().startPlayer(okSound, 1);
                urlLink = "";
                // After a successful registration the login form follows, and it leads on to the
                // pre-game choice. Any failure goes back to the menu.
                if (!requestFailed && errorCode == 0) {
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 14;
                    returnState = 33;
                    break;
                }
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;

            case 19:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    urlLink = "";
                    if (!requestFailed && errorCode == 0) {
                        // Success marks the player as logged on for this run and returns to the
                        // screen that asked for the login.
                        newUser = true;
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = returnState;
                    } else {
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 3;
                    }
                }
                if ((keys & 0x20) == 32 && urlLink.length() != 0) {
                    openUrl();
                    exitRequested = true;
                }
                break;

            case 20:
            case 32:
            case 37:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                MusicPlayer.getInstance().startPlayer(okSound, 1);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    urlLink = "";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                if ((keys & 0x20) == 32 && urlLink.length() != 0) {
                    openUrl();
                    exitRequested = true;
                }
                break;

            case 21:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    // Uploads the finished game's score, seconds and level, as recorded by update.
                    submitGameOver(lastScore, elapsedSeconds, lastLevel);
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backSound, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 23:
                handleScroll(keys);
                if ((keys & 1) != 1 && (keys & 0x40) != 64) {
                    break;
                }
                MusicPlayer.getInstance().startPlayer(okSound, 1);
                // The timeout screen's only way forward is to end the application.
                exitRequested = true;
                break;

            case 25:
                if ((keys & 8) == 8) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    if (selection > 0) {
                        selection--;
                    }
                }
                if ((keys & 0x10) == 16) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    // The pause menu has three rows, so selection stays between 0 and 2.
                    if (selection < 2) {
                        selection++;
                    }
                }
                if ((keys & 1) == 1) {
                    selectPauseItem();
                }
                break;

            case 26:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    // Uses the session's scores and the seconds recorded when the level ended.
                    // This screen is reached from state 4 with a live session; back drops that
                    // session.
                    submitScore(session.score, session.score - session.levelStartScore, elapsedSeconds, session.level, 28);
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backSound, 1);
                    session = null;
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 28:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    urlLink = "";
                    // A successful upload continues the game in state 29 with the level code from
                    // the reply.
                    if (!requestFailed && errorCode == 0) {
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 29;
                    } else {
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 3;
                    }
                }
                if ((keys & 0x20) == 32 && urlLink.length() != 0) {
                    openUrl();
                    exitRequested = true;
                }
                break;

            case 30:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    // Logged-on players go straight to the share form. Others are sent to login or
                    // the connect dialog with returnState 31, so they reach the form afterwards.
                    if (newUser) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 31;
                    } else {
                        MusicPlayer.getInstance().startPlayer(backSound, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        if (playerId.length() != 0 && !loginFailed) {
                            returnState = 31;
                            transitionTarget = 14;
                        } else {
                            returnState = 31;
                            transitionTarget = 13;
                        }
                    }
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backSound, 1);
                    session = null;
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 34:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    urlLink = "";
                    if (!requestFailed && errorCode == 0) {
                        // Level "0" from the server means there is no level to load, so the menu
                        // follows instead of loading.
                        if (levelCode.compareTo("0") != 0) {
                            transitioning = true;
                            transitionStart = gameTime;
                            transitionTarget = 22;
                        } else {
                            transitioning = true;
                            transitionStart = gameTime;
                            transitionTarget = 3;
                        }
                    } else {
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 3;
                    }
                }
                if ((keys & 0x20) == 32 && urlLink.length() != 0) {
                    openUrl();
                    exitRequested = true;
                }
                break;

            case 35:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    if (newUser) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 36;
                    } else {
                        MusicPlayer.getInstance().startPlayer(backSound, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        if (playerId.length() != 0 && !loginFailed) {
                            returnState = 36;
                            transitionTarget = 14;
                        } else {
                            returnState = 36;
                            transitionTarget = 13;
                        }
                    }
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backSound, 1);
                    session = null;
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 50:
                // Fire or the right soft key skips the rest of the title and starts its exit
                // slide.
                if ((keys & 1) != 1 && (keys & 0x40) != 64) {
                    break;
                }
                scheduleState(51, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Back from a form. The second registration page returns to the first, and every other form
     * returns to the menu. Ignored while a transition runs.
     */
    private void handleBack() {
        if (transitioning) {
            return;
        }
        switch (screenState) {
            case 8:
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;
            case 14:
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;
            case 15:
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;
            case 16:
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 15;
                break;
            case 31:
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;
            case 33:
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;
            case 36:
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Validates and stores the current form, then starts a request or a transition. On a
     * validation failure it stores the message in emptyText and the form in resumeState. State 17
     * then shows the message and returns to the form.
     */
    private void submitForm() {
        if (transitioning) {
            return;
        }
        switch (screenState) {
            case 8:
                // Stores the option index, 0 for OFF or 1 for ON, and soundOn keeps its old value
                // if nothing matches. It is not saved here; it is written the next time
                // saveSettings runs, for example when a game starts.
                for (int i = 0; i < activeOptions[0].length; i++) {
                    if (activeOptions[0][i].toUpperCase().compareTo(soundValues[0].toUpperCase()) == 0) {
                        soundOn = i;
                        break;
                    }
                }
                if (soundOn == 0) {
                    MusicPlayer.setEnabled(false);
                } else {
                    MusicPlayer.setEnabled(true);
                }
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 3;
                break;

            case 14:
                playerId = loginValues[0];
                try {
                    // A non-numeric passcode is sent as 0. The id needs at least 7 characters
                    // before a login request is made.
                    passcode = Integer.parseInt(loginValues[1]);
                } catch (Exception e) {
                    passcode = 0;
                }
                if (playerId.length() < 7) {
                    resumeState = 14;
                    emptyText = "YOU HAVE TO SPECIFY A VALID USERID. ^^IF YOU DON'T HAVE A USERID/PASSCODE YET YOU HAVE TO REGISTER FIRST ^^YOU CAN REGISTER THROUGH THIS GAME OR VIA THE WEB AT WWW.FUNWORKS.EXAMPLE";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 17;
                    break;
                }
                submitLogin();
                break;

            case 15:
                // The country is stored as its option index, and the phone and gender as entered.
                // Checks run in this order: phone length of at least 7, then country, then a
                // country code that is neither 0 nor -1. OTHER fills in code 0, so it needs a
                // typed code.
                for (int i = 0; i < activeOptions[0].length; i++) {
                    if (activeOptions[0][i].toUpperCase().compareTo(registerValues[0].toUpperCase()) == 0) {
                        countryIndex = i;
                        break;
                    }
                }
                try {
                    countryCode = Integer.parseInt(registerValues[1]);
                } catch (Exception e) {
                    countryCode = 0;
                }
                registerPhone = registerValues[2];
                registerGender = registerValues[3].toUpperCase();
                if (registerPhone.length() < 7) {
                    resumeState = 15;
                    emptyText = "THE PHONE NR YOU SPECIFIED IS NOT CORRECT. ^^PLEASE SPECIFY A CORRECT NUMBER, OTHERWISE YOU WILL NOT BE ABLE TO GET YOUR REGISTRATION CODE VIA SMS";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 17;
                    break;
                }
                if (countryIndex == -1) {
                    resumeState = 15;
                    emptyText = "YOU DIDN'T SPECIFY A COUNTRY. ^^PLEASE SPECIFY A CORRECT COUNTRY, IF YOUR COUNTRY IS NOT LISTED SPECIFY: OTHER";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 17;
                    break;
                }
                if (countryCode != 0 && countryCode != -1) {
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 16;
                    break;
                }
                resumeState = 15;
                emptyText = "YOU DIDN'T SPECIFY A VALID COUNTRYCODE. ^^PLEASE SPECIFY A CORRECT COUNTRYCODE, OTHERWISE YOU WILL NOT BE ABLE TO GET YOUR REGISTRATION CODE VIA SMS";
                transitioning = true;
                transitionStart = gameTime;
                transitionTarget = 17;
                break;

            case 16:
                registerName = register2Values[0];
                try {
                    // An unparseable passcode becomes -1 and an unparseable age becomes 0, so each
                    // then fails its own check below.
                    registerPasscode = Integer.parseInt(register2Values[1]);
                } catch (Exception e) {
                    registerPasscode = -1;
                }
                try {
                    registerAge = Integer.parseInt(register2Values[2]);
                } catch (Exception e) {
                    registerAge = 0;
                }
                if (registerName.length() < 3) {
                    resumeState = 16;
                    emptyText = "THE USERNAME SHOULD BE AT LEAST 3 CHARACTERS LONG. ^^PLEASE SPECIFY A CORRECT USERNAME";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 17;
                    break;
                }
                if (registerAge < 16) {
                    resumeState = 16;
                    emptyText = "YOU ARE TOO YOUNG TO PLAY AND BE ELIGIBLE FOR PRICES. ^^PLEASE SPECIFY A CORRECT USERNAME";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 17;
                    break;
                }
                if (registerPasscode == -1) {
                    resumeState = 16;
                    emptyText = "YOU HAVE NOT SPECIFIED AN INVALID PASSCODE ^^A PASSCODE IS NECESSARY TO PROTECT YOUR ACCOUNT FROM OTHERS ^^PLEASE SPECIFY A PASSCODE WHICH YOU CAN EASILY REMEMBER";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 17;
                    break;
                }
                submitRegister();
                break;

            case 31:
                friendPhone = friendValues[0];
                if (friendPhone.length() < 7) {
                    resumeState = 31;
                    emptyText = "YOU HAVE TO SPECIFY A VALID PHONENR.";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 17;
                    break;
                }
                submitFriend();
                break;

            case 33: {
                // difficultyRow is the form row holding the difficulty: 1 in the two-row form,
                // otherwise 0.
                int difficultyRow = 0;
                if (LEVEL_CHOICE == 1) {
                    difficultyRow = 1;
                }
                for (int i = 0; i < activeOptions[difficultyRow].length; i++) {
                    if (activeOptions[difficultyRow][i].toUpperCase().compareTo(activeValues[difficultyRow].toUpperCase()) == 0) {
                        difficulty = i;
                        break;
                    }
                }
                if (DIFFICULTY_CHOICE == 1) {
                    try {
                        levelNumber = Integer.parseInt(levelValues[0]);
                    } catch (Exception e) {
                        levelNumber = 0;
                    }
                    // A level number beyond the highest unlocked level for the chosen difficulty
                    // falls back to 0.
                    if (levelNumber >= unlockedLevels[difficulty] + 1) {
                        levelNumber = 0;
                    }
                }
                elapsedSeconds = 0;
                // Level 0 loads directly. Any other level is first fetched from the server with an
                // all-zero score request whose LN field equals levelNumber. Level 3, for example,
                // is passed as 2, and submitScore adds 1.
                if (levelNumber == 0) {
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 22;
                    break;
                }
                submitScore(0, 0, 0, levelNumber - 1, 34);
                break;
            }

            // Rate IT
            case 36:
                // Each rating is stored as its option index, from 0 for one star up to 4 for five
                // stars.
                for (int i = 0; i < activeOptions[0].length; i++) {
                    if (activeOptions[0][i].toUpperCase().compareTo(rateValues[0].toUpperCase()) == 0) {
                        ratingOverall = i;
                        break;
                    }
                }
                for (int i = 0; i < activeOptions[1].length; i++) {
                    if (activeOptions[1][i].toUpperCase().compareTo(rateValues[1].toUpperCase()) == 0) {
                        ratingGraphics = i;
                        break;
                    }
                }
                for (int i = 0; i < activeOptions[2].length; i++) {
                    if (activeOptions[2][i].toUpperCase().compareTo(rateValues[2].toUpperCase()) == 0) {
                        ratingPlayability = i;
                        break;
                    }
                }
                for (int i = 0; i < activeOptions[3].length; i++) {
                    if (activeOptions[3][i].toUpperCase().compareTo(rateValues[3].toUpperCase()) == 0) {
                        ratingLastability = i;
                        break;
                    }
                }
                submitRating();
                break;

            default:
                break;
        }
    }

    private void onFieldChanged() {
        switch (screenState) {
            case 15:
                if (selection == 0) {
                    for (int i = 0; i < activeOptions[0].length; i++) {
                        if (activeOptions[0][i].toUpperCase().compareTo(activeValues[0].toUpperCase()) == 0) {
                            // countryCodes runs parallel to the country options. Picking BELGIUM,
                            // index 2, fills 32 into the code row.
                            activeValues[1] = "" + countryCodes[i];
                            break;
                        }
                    }
                }
                break;

            case 16:
                if (selection == 2) {
                    try {
                        registerAge = Integer.parseInt(register2Values[2]);
                    } catch (Exception e) {
                        registerAge = 0;
                    }
                    // Age is forced into 16..99, so a parse failure, read as 0, shows 16.
                    if (registerAge < 16) {
                        registerAge = 16;
                    }
                    if (registerAge > 99) {
                        registerAge = 99;
                    }
                    register2Values[2] = "" + registerAge;
                }
                break;

            case 33: {
                int difficultyRow = 0;
                if (LEVEL_CHOICE == 1) {
                    difficultyRow = 1;
                }
                for (int i = 0; i < activeOptions[difficultyRow].length; i++) {
                    if (activeOptions[difficultyRow][i].toUpperCase().compareTo(activeValues[difficultyRow].toUpperCase()) == 0) {
                        difficulty = i;
                        break;
                    }
                }
                // The start level is reset to "1" whenever it exceeds what is unlocked for the
                // newly chosen difficulty.
                if (DIFFICULTY_CHOICE == 1) {
                    try {
                        levelNumber = Integer.parseInt(levelValues[0]);
                    } catch (Exception e) {
                        levelNumber = 0;
                    }
                    if (levelNumber >= unlockedLevels[difficulty] + 1) {
                        levelValues[0] = "1";
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * In the level form, stepping below 1 wraps to the highest unlocked level for the difficulty,
     * or to 1 if none is unlocked. With 3 unlocked, 0 becomes 3. On the second registration form,
     * row 2 (age) stops at 16.
     */
    private int clampLow(int value) {
        switch (screenState) {
            case 16:
                if (selection == 2 && value < 16) {
                    value = 16;
                }
                break;
            case 33:
                if (value < 1) {
                    value = unlockedLevels[difficulty];
                    if (value <= 0) {
                        value = 1;
                    }
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * In the level form, stepping above the highest unlocked level wraps to 1. With 3 unlocked, 4
     * becomes 1. The age row stops at 99.
     */
    private int clampHigh(int value) {
        switch (screenState) {
            case 16:
                if (selection == 2 && value > 99) {
                    value = 99;
                }
                break;
            case 33:
                if (value >= unlockedLevels[difficulty] + 1) {
                    value = 1;
                }
                if (value <= 0) {
                    value = 1;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Hands urlLink to the MIDlet's platformRequest and ignores any exception. Every caller sets
     * exitRequested straight afterwards.
     */
    private void openUrl() {
        try {
            GameMIDlet.instance.platformRequest(urlLink);
        } catch (Exception e) {
        }
    }

    /**
     * Keys move the text target by 10240, which is 40 pixels in 8.8. It is clamped with the same
     * range update uses for the scroll bar, and scrollSmoothed then eases toward it.
     */
    private void handleScroll(int keys) {
        if ((keys & 8) == 8) {
            scrollTarget -= 10240;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
        if ((keys & 0x10) == 16) {
            scrollTarget += 10240;
            int max = (activePanel.getHeight() - scrollViewport << 8) + (menuFont.height * 2 << 8);
            if (max < 0) {
                max = 0;
            }
            if (scrollTarget > max) {
                scrollTarget = max;
            }
        }
    }

    //Ввод имени с цифровой клавиатуры
    private final void handleNameKey(int keys) {
        // Multi-tap text entry into nameChars, with nameCursor on the last written character.
        // Pressing the same digit key again within 204 time units (about 0.8 s) replaces that
        // character with the key's next letter. A different key, or the same key after the pause,
        // moves the cursor on. For key 2, whose letters are ABC2, quick presses give A, B, C, 2,
        // then A again.
        int slot = 0;
        if (!nameEditing) {
            return;
        }
        if (nameChars == null) {
            return;
        }
        if (gameTime - nameLastTime > 204L) {
            nameSlot = -1;
        }
        if ((keys & 0x100000) == 0x100000) {
            // A printable typed character is upper-cased and written at once, ending any multi-tap
            // cycle; a typed backspace becomes the clear bit.
            if (GameScreen.typedChar != '\b' && GameScreen.typedChar != '\ufff8') {
                if (GameScreen.typedChar >= ' ' && GameScreen.typedChar <= '\u007f') {
                    nameSlot = -1;
                    // The cursor never moves past the last slot, so further input overwrites the
                    // final character.
                    if (nameCursor < nameChars.length - 1) {
                        nameCursor++;
                    }
                    nameChars[nameCursor] = Character.toUpperCase(GameScreen.typedChar);
                    nameLastTime = (int) gameTime;
                    return;
                }
            } else {
                keys = 0x80000;
            }
        }
        // Clear or the left soft key erases the character under the cursor and steps back. At -1
        // the buffer is empty, and further deletes do nothing.
        if ((keys & 0x20) == 32 || (keys & 0x80000) == 0x80000) {
            nameSlot = -1;
            if (nameCursor >= 0) {
                nameChars[nameCursor] = '\0';
                nameCursor--;
                return;
            }
        }
        // keys / 512 moves digit 0's bit to bit 0, and the loop counts trailing zero bits to find
        // the key. 0x800 / 512 is 4, which has two trailing zeros, so slot 2.
        if (keys >= 512 && keys <= 0x40000) {
            int keyBits = keys / 512;
            for (int i = 0; i < 10 && (keyBits & 1) == 0; i++) {
                keyBits >>= 1;
                slot++;
            }
            if (slot == nameSlot) {
                nameSlotIndex++;
                if (nameSlotIndex >= keypadLetters[nameSlot].length()) {
                    nameSlotIndex = 0;
                }
                nameLastTime = (int) gameTime;
                nameChars[nameCursor] = keypadLetters[nameSlot].charAt(nameSlotIndex);
            } else {
                nameSlotIndex = 0;
                nameSlot = slot;
                if (nameCursor < nameChars.length - 1) {
                    nameCursor++;
                }
                nameChars[nameCursor] = keypadLetters[nameSlot].charAt(nameSlotIndex);
                nameLastTime = (int) gameTime;
            }
            return;
        }
    }

    private void setNameText(String s) {
        // Copies s into a fresh buffer of maxNameLength chars, stopping at the buffer size. Unused
        // slots stay '\0', which nameText treats as the end. The cursor is placed at s.length() -
        // 1, which is -1 for an empty string, and no multi-tap key is active.
        nameChars = new char[maxNameLength];
        for (int i = 0; i < s.length(); i++) {
            if (i >= nameChars.length) {
                nameChars[nameChars.length - 1] = '\0';
                break;
            }
            nameChars[i] = s.charAt(i);
        }
        nameSlot = -1;
        nameCursor = s.length() - 1;
    }

    private String nameText() {
        // Returns the characters before the first '\0', or the whole buffer when it is full.
        for (int i = 0; i < nameChars.length; i++) {
            if (nameChars[i] == '\0') {
                return new String(nameChars, 0, i);
            }
        }
        return new String(nameChars);
    }

    public final void forwardKey(int keys) {
        // Key releases matter only during play, where they go to the session.
        switch (screenState) {
            case 4:
                if (session != null) {
                    session.keyReleased(keys);
                }
                break;
            default:
                break;
        }
    }

    public final boolean isInTouchZone(int softKey, int x, int y) {
        // Taps below scrollLimit land on the soft-key bar. The left half counts as soft key 0 and
        // the right half as soft key 1, whether or not an icon is shown there.
        if (y > scrollLimit) {
            if (x < GameScreen.screenWidth / 2) {
                if (softKey == 0) {
                    return true;
                }
                return false;
            }
            if (softKey == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void onPointerPressed(int x, int y) {
        // Bar taps become the left (0x20) and right (0x40) soft-key bits and go through
        // onKeyPressed, so touch and keys share one path.
        if (isInTouchZone(0, x, y)) {
            onKeyPressed(32);
            return;
        }
        if (isInTouchZone(1, x, y)) {
            onKeyPressed(64);
            return;
        }
        switch (screenState) {
            case 3:
                if (y < scrollLimit) {
                    // Converts the tap's y back to an item index by inverting the list layout.
                    // Because scrollPos follows selection * rowHeight, the index is on the same
                    // unbounded scale as selection. Tapping the highlighted item activates it;
                    // tapping another only selects it, and the easing then scrolls to it.
                    int item = (y - menuFont.getHeight() - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 2);
                    if (selection == item) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        selectMenuItem();
                        break;
                    }
                    selection = item;
                }
                break;

            case 4:
                if (session != null) {
                    session.onPointerPressed(x, y);
                }
                break;

            case 5:
                // A tap above the eased label position cycles the hiscore table forward; anywhere
                // else starts a drag.
                if (y < labelY >> 8) {
                    MusicPlayer.getInstance().startPlayer(okSound, 1);
                    subMenuIndex++;
                    subMenuIndex %= 3;
                    showHiscores(subMenuIndex);
                    break;
                }
                beginTouch(x, y);
                break;

            case 6:
            case 7:
            case 9:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 28:
            case 30:
            case 32:
            case 35:
            case 37:
                beginTouch(x, y);
                break;

            case 8:
            case 14:
            case 15:
            case 16:
            case 31:
            case 33:
            case 36:
                // Taps on the scroll strip at the right edge, or while editing, are ignored. Rows
                // are four font heights, as in the form layout. A tap beyond the first or last row
                // selects that end row without activating it.
                if (y < scrollLimit && x < rightPos - GameScreen.screenWidth / 32 && !editing) {
                    int row = (y - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 4);
                    boolean outside = false;
                    if (row < 0) {
                        row = 0;
                        outside = true;
                    }
                    if (row >= activeValues.length) {
                        row = activeValues.length - 1;
                        outside = true;
                    }
                    if (selection == row && !outside) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        activateItem();
                        break;
                    }
                    selection = row;
                }
                break;

            case 13:
                if (y < scrollLimit) {
                    // The same mapping with rows two font heights apart. Adding one font height
                    // centres each tap band on its row.
                    int row = (y + menuFont.getHeight() - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 2);
                    boolean outside = false;
                    if (row < 0) {
                        row = 0;
                        outside = true;
                    }
                    if (row >= dialogItems.length) {
                        row = dialogItems.length - 1;
                        outside = true;
                    }
                    if (selection == row && !outside) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        selectDialogItem();
                        break;
                    }
                    selection = row;
                }
                break;

            case 25:
                if (y < scrollLimit) {
                    int row = (y + menuFont.getHeight() - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 2);
                    boolean outside = false;
                    if (row < 0) {
                        row = 0;
                        outside = true;
                    }
                    if (row >= pauseItems.length) {
                        row = pauseItems.length - 1;
                        outside = true;
                    }
                    if (selection == row && !outside) {
                        MusicPlayer.getInstance().startPlayer(okSound, 1);
                        selectPauseItem();
                        break;
                    }
                    selection = row;
                }
                break;

            case 50:
                scheduleState(51, 0);
                break;

            default:
                break;
        }
    }

    public final void onPointerReleased(int x, int y) {
        switch (screenState) {
            case 4:
                if (session != null) {
                    session.pointerReleased(x, y);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 28:
            case 30:
            case 32:
            case 35:
            case 37:
                releaseTouch(x, y);
                break;
            default:
                break;
        }
    }

    public final void onPointerDragged(int x, int y) {
        switch (screenState) {
            case 4:
                if (session != null) {
                    session.onDrag(x, y);
                }
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 28:
            case 30:
            case 32:
            case 35:
            case 37:
                dragScroll(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * A drag starts only above the soft-key bar. The starting finger position and scroll target
     * are kept, so dragScroll works from the total movement rather than from each event's change.
     */
    public final void beginTouch(int x, int y) {
        if (y < scrollLimit) {
            touchActive = true;
            touchX = x;
            touchY = y;
            touchScrollStart = scrollTarget;
        }
    }

    public final void releaseTouch(int x, int y) {
        // Ends the drag; the release position is not used.
        touchActive = false;
    }

    public final void dragScroll(int x, int y) {
        // Dragging up by d pixels on the text raises scrollTarget by d << 8, so the text follows
        // the finger. A drag that starts on the scroll strip at the right edge flips the sign, so
        // the thumb follows the finger instead. Either way the target is clamped to 0..max, the
        // same range update uses.
        if (touchActive) {
            // Справа от полосы прокрутки направление обратное
            int edge = rightPos - GameScreen.screenWidth / 32;
            if (touchX > edge) {
                scrollTarget = touchScrollStart - (touchY - y << 8);
            } else {
                scrollTarget = touchScrollStart + (touchY - y << 8);
            }
            int max = (activePanel.getHeight() - scrollViewport << 8) + (menuFont.height * 2 << 8);
            if (max < 0) {
                max = 0;
            }
            if (scrollTarget > max) {
                scrollTarget = max;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
    }

    // Построение таблицы синусов методом CORDIC
    private void initSineTable() {
        // Arctangents of 2^-i for i = 0..10, in units where 16384 is a right angle. atan(1) is 45
        // degrees, 8192; atan(1/2) is about 26.57 degrees, 4836.
        int atanTable[] = {8192, 4836, 2555, 1297, 651, 325, 162, 81, 40, 20, 10};
        sineTable[0] = 0;
        for (int i = 1; i < quarterTurn + 1; i++) {
            int target = i << 8;
            int x;
            int y;
            int angle;
            if (target > 16384) {
                x = 0;
                y = 256;
                angle = quarterTurn;
            } else if (target < -16384) {
                x = 0;
                y = -256;
                angle = -16384;
            } else {
                // Every target in this loop lies between 0 and 16384. The rotation therefore
                // starts from (256, 0), 1.0 along x in 8.8, at angle 0.
                x = 256;
                y = 0;
                angle = 0;
            }
            int step = 256;
            // Eleven CORDIC steps. Each rotates the vector by plus or minus atan(step), with step
            // halving from 1.0, and the sign of the remaining angle picks the direction. y ends as
            // the sine times the CORDIC gain of about 1.647, which amplitude then removes.
            for (int iteration = 0; iteration <= 10; iteration++) {
                int atan = atanTable[iteration];
                int oldX = x;
                if (target - angle < 0) {
                    x += fixedMultiply(y, step);
                    y -= fixedMultiply(oldX, step);
                    angle -= atan;
                } else {
                    x -= fixedMultiply(y, step);
                    y += fixedMultiply(oldX, step);
                    angle += atan;
                }
                step >>= 1;
            }
            sineTable[i] = (short) fixedMultiply(y, amplitude);
        }
        // Builds the rest of the turn by symmetry. Steps 65 to 128 mirror steps 63 to 0 around the
        // peak at 64, so step 128 is 0. Steps 128 to 255 are the negatives of steps 0 to 127.
        for (int i = 0; i < quarterTurn; i++) {
            sineTable[i + 65] = sineTable[63 - i];
        }
        for (int i = 0; i < 128; i++) {
            sineTable[i + 128] = (short) -sineTable[i];
        }
        // Entries 256 to 319 repeat the first quarter, so sineTable[i + 64] gives the cosine for
        // any i from 0 to 255 without masking.
        System.arraycopy(sineTable, 0, sineTable, 256, quarterTurn);
    }

    public static final int fixedMultiply(int x, int y) {
        // Multiplies two 8.8 fixed-point numbers; the long product avoids overflow before the
        // shift. For example, 512 * 384 (2.0 * 1.5) gives 768, which is 3.0.
        return (int) ((long) x * y >> 8);
    }

    public static final int sine(int x) {
        // Any int angle wraps by its low 8 bits, so negative angles work: sine(-80) reads step
        // 176.
        return sineTable[x & 0xff];
    }

    // Кодирование значения для строки запроса
    private static String encode(String s) {
        // Percent-encodes every char except letters, digits, '.', '-' and '_'. Only each char's
        // low byte is used, padded to two hex digits, so a space becomes %20 and a newline %0A.
        // null is returned unchanged.
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch == '.' || ch == '-' || ch == '_') {
                sb.append(ch);
            } else {
                String hex = Integer.toHexString(ch & 0xff).toUpperCase();
                sb.append('%');
                if (hex.length() < 2) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /* Отправка результата уровня */
    private void submitScore(int totalPoints, int levelPoints, int seconds, int level, int nextScreen) {
        // requestType 4 selects the score reply parser in onData, which also requires LEVEL. LN is
        // sent one-based as level + 1, and GO is 0 where submitGameOver sends 1.
        requestType = 4;
        errorMessage = null;
        errorTitle = null;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = requestUrl + "/score.php";
        requestQuery = "VE=1&PI=" + encode(playerId) + "&PC=" + passcode + "&GI=" + 6
                + "&AC=0&GT=" + seconds + "&LS=" + levelPoints + "&GO=0&LN=" + (level + 1)
                + "&TS=" + totalPoints + "&DI=" + difficulty;
        requestScreen = nextScreen;
        requestDone = false;
        requestFailed = false;
        // State 11 is scheduled before the request starts. scheduleState keeps only the latest
        // target, so if the reply schedules its screen before the next frame, that screen replaces
        // 11 rather than being overwritten by it.
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println("query = " + requestUrl);
    }

    /* Отправка итога игры */
    private void submitGameOver(int totalPoints, int seconds, int level) {
        // Same endpoint with GO=1 and LN sent exactly as given. The reply is shown in state 20,
        // which returns to the menu.
        requestType = 3;
        errorMessage = null;
        errorTitle = null;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = requestUrl + "/score.php";
        requestQuery = "VE=1&PI=" + encode(playerId) + "&PC=" + passcode + "&GI=" + 6
                + "&AC=0&GT=" + seconds + "&LS=0&GO=1&LN=" + level + "&TS=" + totalPoints
                + "&DI=" + difficulty;
        requestScreen = 20;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println("query = " + requestUrl);
    }

    private void submitLogin() {
        // Sends the id, passcode, totalScore and affiliateId. loginFailed is cleared here and set
        // again by onData if the reply has a nonzero ERRORCODE. The result goes to state 19.
        requestType = 1;
        errorMessage = null;
        errorTitle = null;
        loginFailed = false;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = requestUrl + "/login.php";
        requestQuery = "VE=1&MA=2&MI=0&PI=" + encode(playerId) + "&PC=" + passcode + "&GI="
                + 6 + "&AC=0&TPT=" + totalScore + "&AF=" + affiliateId;
        requestScreen = 19;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println("query = " + requestUrl);
    }

    private void submitFriend() {
        // Sends the friend's number, percent-encoded; the result goes to state 32, which returns
        // to the menu.
        requestType = 2;
        errorMessage = null;
        errorTitle = null;
        loginFailed = false;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = requestUrl + "/send2friend.php";
        requestQuery = "VE=1&PI=" + encode(playerId) + "&PC=" + passcode + "&PN=" + encode(friendPhone);
        requestScreen = 32;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println("query = " + requestUrl);
    }

    private void submitRating() {
        // Sends the four rating indexes; the result goes to state 37, which returns to the menu.
        requestType = 5;
        errorMessage = null;
        errorTitle = null;
        loginFailed = false;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = requestUrl + "/rateit.php";
        requestQuery = "VE=1&MA=2&MI=0&PI=" + encode(playerId) + "&PC=" + passcode + "&GI="
                + 6 + "&R1=" + ratingOverall + "&R2=" + ratingGraphics + "&R3=" + ratingPlayability + "&R4="
                + ratingLastability;
        requestScreen = 37;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println("query = " + requestUrl);
    }

    private void submitRegister() {
        // Registration request. The reply may carry PLAYERID and PASSCODE, which onData stores and
        // saves. The result goes to state 18.
        requestType = 0;
        errorMessage = null;
        errorTitle = null;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = requestUrl + "/reg.php";
        requestQuery = "VE=1&MA=2&MI=0&NA=" + encode(registerName) + "&GI=" + 6 + "&AG="
                + registerAge + "&GE=" + encode(registerGender) + "&DI=" + "N6600" + "&PH=" + encode(registerPhone)
                + "&PC=" + registerPasscode + "&CC=" + countryCode + "&AF=" + affiliateId;
        requestScreen = 18;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println("query = " + requestUrl);
    }

    private void startLogon() {
    }

    public final void onError(Exception e) {
        // Marks the request as failed, so the result state shows the connection error panel, then
        // schedules the requested screen.
        requestFailed = true;
        requestDone = true;
        if (requestScreen != -1) {
            scheduleState(requestScreen, 0);
        }
    }

    // Разбор ответа сервера
    public final void onData(byte[] data) {
        // Parses the reply according to the request type recorded by the submit method. Every type
        // needs ERRORCODE, ERRORMSG and ERRORTITLE, and score replies also need LEVEL. A missing
        // field or an unparseable body sets requestFailed, which the result state shows as a
        // connection error. The result screen is scheduled at the end in every case.
        requestFailed = false;
        requestDone = true;
        // Cleared so that a link from an earlier reply is not offered for this one.
        urlLink = "";
        switch (requestType) {
            case 0: {
                System.out.println("Response: " + data.length + " bytes");
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String code = (String) responseFields.get("ERRORCODE");
                if (code == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(code);
                String message = (String) responseFields.get("ERRORMSG");
                if (message == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = message.toUpperCase();
                String title = (String) responseFields.get("ERRORTITLE");
                if (title == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = title.toUpperCase();
                boolean changed = false;
                // A registration reply may assign the account; any change is written to the
                // settings record at once.
                String newPlayerId = (String) responseFields.get("PLAYERID");
                if (newPlayerId != null) {
                    playerId = newPlayerId;
                    changed = true;
                }
                String newPasscode = (String) responseFields.get("PASSCODE");
                if (newPasscode != null) {
                    passcode = Integer.parseInt(newPasscode);
                    changed = true;
                }
                if (changed) {
                    saveSettings();
                }
                break;
            }
            case 1: {
                System.out.println("Response: " + new String(data));
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String code = (String) responseFields.get("ERRORCODE");
                if (code == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(code);
                // A nonzero code sets loginFailed. PLAY, share and rate then send the player to
                // the connect dialog instead of straight to the login form.
                if (errorCode != 0) {
                    loginFailed = true;
                }
                String message = (String) responseFields.get("ERRORMSG");
                if (message == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = message.toUpperCase();
                String title = (String) responseFields.get("ERRORTITLE");
                if (title == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = title.toUpperCase();
                if (responseFields.get("PLAYSLEFT") != null) {
                }
                String url = (String) responseFields.get("URL");
                if (url != null) {
                    urlLink = url;
                }
                break;
            }
            case 2:
            case 5: {
                System.out.println("Response: " + new String(data));
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String code = (String) responseFields.get("ERRORCODE");
                if (code == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(code);
                if (errorCode != 0) {
                    loginFailed = true;
                }
                String message = (String) responseFields.get("ERRORMSG");
                if (message == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = message.toUpperCase();
                String title = (String) responseFields.get("ERRORTITLE");
                if (title == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = title.toUpperCase();
                String url = (String) responseFields.get("URL");
                if (url != null) {
                    urlLink = url;
                }
                break;
            }
            case 3: {
                System.out.println("Response: " + new String(data));
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String code = (String) responseFields.get("ERRORCODE");
                if (code == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(code);
                String message = (String) responseFields.get("ERRORMSG");
                if (message == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = message.toUpperCase();
                String title = (String) responseFields.get("ERRORTITLE");
                if (title == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = title.toUpperCase();
                String url = (String) responseFields.get("URL");
                if (url != null) {
                    urlLink = url;
                }
                break;
            }
            case 4: {
                System.out.println("Response: " + new String(data));
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String code = (String) responseFields.get("ERRORCODE");
                if (code == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(code);
                String message = (String) responseFields.get("ERRORMSG");
                if (message == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = message.toUpperCase();
                String title = (String) responseFields.get("ERRORTITLE");
                if (title == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = title.toUpperCase();
                String level = (String) responseFields.get("LEVEL");
                if (level == null) {
                    requestFailed = true;
                    break;
                }
                // The level code is kept for state 29 or for the next game's setup.
                levelCode = level;
                String url = (String) responseFields.get("URL");
                if (url != null) {
                    urlLink = url;
                }
                break;
            }
            default:
                break;
        }
        if (requestScreen != -1) {
            scheduleState(requestScreen, 0);
        }
    }

    // Пары КЛЮЧ=значение через '#'; после ADVERT= идёт картинка
    private final boolean parseResponse(byte[] data) {
        // Reads KEY=value pairs separated by '#' and upper-cases the keys into responseFields. A
        // key of ADVERT ends parsing, and every byte after its '=' becomes the advert image.
        // "ERRORCODE=0#ERRORMSG=OK" yields two fields and returns true. A final pair without a
        // trailing '#' is still stored; leftover key text with no '=' makes it return false.
        responseFields = new Hashtable();
        advertImage = null;
        int i = 0;
        int mode = 0;
        String key = "";
        String value = "";
        while (i < data.length) {
            // Each byte becomes one char, so the reply is treated as single-byte text.
            char c = (char) data[i++];
            switch (mode) {
                case 0:
                    if (c == '=') {
                        if (key.toUpperCase().compareTo("ADVERT") == 0) {
                            byte[] image = new byte[data.length - i];
                            System.arraycopy(data, i, image, 0, data.length - i);
                            advertImage = new SpriteImage(image);
                            return true;
                        }
                        mode = 1;
                        continue;
                    }
                    key = key + c;
                    continue;
                case 1:
                    if (c == '#') {
                        String upperKey = key.toUpperCase();
                        responseFields.put(upperKey, value);
                        mode = 0;
                        key = "";
                        value = "";
                        continue;
                    }
                    value = value + c;
                    continue;
                default:
                    continue;
            }
        }
        if (mode == 1) {
            String upperKey = key.toUpperCase();
            responseFields.put(upperKey, value);
            mode = 0;
            key = "";
            value = "";
        }
        if (mode == 0 && key.length() == 0) {
            return true;
        }
        return false;
    }

    // Строка с номером line из /af.dat (отрицательный номер - весь файл)
    public static final String readDataLine(int line) {
        try {
            String s = "";
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream("/af.dat");
            for (int b = in.read(); b >= 0; b = in.read()) {
                char c = (char) b;
                if (line < 0) {
                    s = s + c;
                } else if (c == '\n') {
                    if (--line < 0) {
                        break;
                    }
                } else if (line == 0 && c != '\r') {
                    s = s + c;
                }
            }
            in.close();
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    public GameCanvas(int initOption)
    {
        // The setup order matters. The sine table is built before any drawing uses sine, settings
        // are loaded before any screen reads them, and the request thread is started before a
        // submit method can use it. State 1 is only scheduled here; the first update applies it.
        exitRequested = false;
        selection = 0;
        /* Инициализировать таблицу синусов */
        initSineTable();
        /* Загрузить настройки */
        loadSettings();
        // The soft-key bar starts just off the bottom and the header at zero height, so both ease
        // in the first time a screen asks for them.
        panelTargetY = GameScreen.screenHeight << 8;
        panelY = panelTargetY;
        labelY = 0;
        labelTargetY = labelY;
        urlLink = "";
        registerPhone = "";
        registerGender = "M";
        registerName = "";
        // -1 marks registration values not yet entered, which the register forms leave as
        // placeholders.
        registerAge = -1;
        countryCode = -1;
        countryIndex = -1;
        registerPasscode = -1;
        loginFailed = false;
        requestThread = new RequestThread(this);
        requestThread.start();
        random = new Random(System.currentTimeMillis());
        scheduleState(1, 0);
    }

    private Random random;

    /* Состояние экрана */
    private int screenState = 0;
    private int nextState = 0;
    private int pendingFlags = 0;
    private long stateStart = 0L;
    private boolean stateChanged = false;
    /**
     * Screen to continue to after an intermediate one. The blank state 24, the advert state 12 and
     * the error panel 17 all go to it.
     */
    private int resumeState;
    /**
     * Set by handlers to start the shrinking-panel animation. drawPanel clears it and schedules
     * transitionTarget once the panel has closed, and most handlers ignore input while it is set.
     */
    private boolean transitioning;
    private long transitionStart = 0L;
    private int transitionTarget;
    private boolean exitRequested = false;

    /* Время */
    public static long lastTime;    /* Предыдущий кадр. */
    /**
     * Milliseconds since start, summed from each frame's deltaMs.
     */
    public static long currentTime; /* Текущий кадр. */
    public static int prevDelta;
    public static int frameDelta;
    /**
     * Time in 1/256 seconds. stateStart, transitionStart and the multi-tap timer are stamps on
     * this clock, and animations use the difference from them.
     */
    private static long gameTime; /* время игры */
    private static long levelStartTime; /* Начало уровня */

    /* Графика */
    PackedTextRenderer logo;
    PackedTextRenderer games;
    PackedTextRenderer arialBlack;
    /**
     * MIDP constants: face 64 is proportional, style 1 is bold, size 8 is small. The plain font
     * below is proportional, plain and medium.
     */
    private Font boldFont = Font.getFont(64, 1, 8);
    private Font plainFont = Font.getFont(64, 0, 0);
    private int boldLineHeight = boldFont.getHeight() - 2;
    private int plainLineHeight = plainFont.getHeight() - 2;
    SpriteImage titleImage;
    PackedImage headerIcon;
    PackedImage softKeyIcons;
    BitmapFont menuFont;
    BitmapFont menuFontLarge;

    // ввод имени игрока
    private static int maxNameLength = 50;
    private char nameChars[];
    private boolean nameEditing;
    private int nameCursor;
    private int nameSlotIndex;
    /**
     * gameTime of the last multi-tap press, compared against 204 units.
     */
    private int nameLastTime;
    /**
     * Digit key currently being cycled, or -1 when the next press starts a new character.
     */
    private int nameSlot;

    // буквы на цифровых клавишах
    private String keypadLetters[] = {" _0!?#*$()%&-+=~", ".@1", "ABC2", "DEF3",
        "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };

    /* Сохраняемые настройки */
    private String playerId;
    private int passcode;
    private int gamesPlayed;
    private int totalScore;
    /**
     * 1 until the first online level finish has shown state 26; kept in the settings record.
     */
    private int firstRun;
    /**
     * Highest level reached for each difficulty, indexed 0 to 2.
     */
    private int unlockedLevels[];
    private int difficulty;
    /**
     * Index into soundOptions: 0 for OFF, 1 for ON.
     */
    private int soundOn;

    /* Обмен с сервером */
    private boolean requestFailed;
    private boolean requestDone;
    private String requestUrl;
    private String requestQuery;
    private RequestThread requestThread;
    /**
     * State that onData and onError schedule; -1 would leave the screen as it is.
     */
    private int requestScreen;
    /**
     * Reply format onData expects: 0 register, 1 login, 2 friend, 3 game over, 4 score, 5 rating.
     */
    private int requestType;
    /**
     * Where a successful login leads, for example 33 after PLAY or 31 after share.
     */
    int returnState;

    private PuzzleGame session;  /* Текущая сессия. */
    private int elapsedSeconds;
    private int lastScore;
    private int lastLevel;
    /**
     * Three descending ten-entry hiscore tables, one per difficulty.
     */
    private int scores[][];
    private int splashFrames;

    private String menuItems[] = {"PLAY", "HISCORES", "SHARE", "RATE IT",
        "SETTINGS", "HELP", "ABOUT", "EXIT"
    };
    private String pauseItems[] = {"CONTINUE", "HELP", "EXIT"};
    private String dialogItems[] = {"EXISTING USER?", "NEW USER?"};

    /**
     * Highlighted row. It is unbounded on the wrapping main menu and a plain row index everywhere
     * else.
     */
    int selection;

    /* Тексты */
    String emptyText = "";
    String registerHelpText = "ARE YOU NEW TO FUNWORKS? ^^IF SO YOU FIRST HAVE TO REGISTER ^^IF NOT YOU CAN JUST LOGON WITH YOUR PLAYERID AND PASSCODE";
    String serverErrorText = "SORRY, THE SERVER COULD NOT BE CONTACTED ^^THIS COULD BE TEMPORARILY, OR HAS TO DO WITH INCORRECT WAP/INTERNET SETTINGS ON YOUR PHONE ^^PLEASE GO TO WWW.FUNWORKS.EXAMPLE TO GET THE LATEST PHONE SETTINGS FOR YOUR MOBILE";
    String timeoutText = "SORRY, THE CONNECTION HAS TIMED OUT ^^THE SERVER COULD NOT BE CONTACTED ^^IT COULD BE THAT THIS HAS TO DO WITH INCORRECT WAP/INTERNET SETTINGS ON YOUR PHONE ^^PLEASE GO TO WWW.FUNWORKS.EXAMPLE TO GET ADDITIONAL HELP ON THESE ISSUES";
    String logonHelpText = "TO PLAY THIS GAME FURTHER THE PHONE NEEDS TO GO ONLINE ^^THIS IS DONE TO CHECK FOR UPDATES, UPLOAD THE LATEST HISCORES AND CHECK FOR NEWS. ^^THE DATA TRANSFERED IS KEPT TO AN ABSOLUTE MINIMUM";
    String levelLoadText = "TO PLAY THIS GAME FURTHER THE PHONE NEEDS TO GO ONLINE ^^THIS IS DONE TO UPLOAD THE CURRENT SCORES FOR THE LAST LEVEL AND TO RETRIEVE THE NEXT ONE. ^^THE DATA TRANSFERED IS KEPT TO AN ABSOLUTE MINIMUM ^^FOR OTHER LEVELS THIS MESSAGE WILL NOT BE REPEATED ANYMORE";
    String screenTitle;
    String aboutText = "FUNWORKS ^^FREE GAMING, ONLINE COMPETITIONS & SKILL GAMING. ^^^FUNWORKS IS A MOBILE GAMES COMPANY DEDICATED TO CREATE HIGH QUALITY MOBILE GAMES FOR FREE. ^^FUNWORKS IS LOCATED IN EXAMPLEVILLE AND CAN BE CONTACTED THROUGH INFO@FUNWORKS.EXAMPLE ^^^PRESS FIRE";
    /**
     * Visible text height in pixels. update refreshes it every frame, entering a text screen
     * resets it to 0, and the scroll ranges subtract it.
     */
    int scrollViewport;
    String newHiscoreText = "YOU HAVE A NEW HISCORE ^^DO YOU WANT TO UPLOAD THE HISCORE AND COMPETE FOR PRICES? ^^ON WWW.FUNWORKS.EXAMPLE YOU CAN CHECK FOR THE CURRENT GLOBAL HISCORES";
    String shareYesText = "YOU CAN NOTIFY YOUR FRIEND ABOUT THIS AND THE OTHER FREE GAMES OF FUNWORKS. ^^FOR THIS WE'LL NEED THE MOBILE PHONE NR OF YOUR FRIEND AND WE'LL SEND HIM/HER AN INVITATION AND DOWNLOADLINK FROM YOU.";
    String shareNoText = "YOU CAN NOTIFY YOUR FRIEND ABOUT THIS AND THE OTHER FREE GAMES OF FUNWORKS. ^^HOWEVER, FOR THIS FUNCTIONALITY TO WORK YOU FIRST NEED TO BE LOGGED ON.";
    String rateYesText = "HELP US IMPROVE OUR GAMES BY TELLING US WHICH THINGS YOU LIKE AND DISLIKE! ^^SELECT YOUR RATINGS FOR THE VARIOUS PARTS OF THE GAME.";
    String rateNoText = "HELP US IMPROVE OUR GAMES BY TELLING US WHICH THINGS YOU LIKE AND DISLIKE! ^^HOWEVER, FOR THIS FUNCTIONALITY TO WORK YOU FIRST NEED TO BE LOGGED ON.";
    TextBlock activePanel;
    int scrollSmoothed;
    /**
     * Text scroll target in 8.8, set by keys and drags; scrollSmoothed eases toward it.
     */
    int scrollTarget;

    /* Касания */
    private boolean touchActive;
    private int touchScrollStart;
    private int touchX;
    private int touchY;

    int scrollLimit;
    /**
     * List scroll offset in 8.8, eased each frame toward selection times the row height.
     */
    int scrollPos;
    /**
     * Level text from the last score reply. "0" ends or skips play, and an empty string means
     * there is none.
     */
    String levelCode;
    int subMenuIndex;
    boolean editing;
    int errorCode; /* Код ошибки. */
    String errorMessage;
    String errorTitle;
    String urlLink;
    private Hashtable responseFields;
    SpriteImage advertImage;
    /**
     * Set by a successful login in this run. It gates the share and rate forms, hiscore uploads
     * and online level progress.
     */
    boolean newUser;
    boolean loginFailed;
    String friendPhone;
    int ratingOverall;
    int ratingGraphics;
    int ratingPlayability;
    int ratingLastability;
    int levelNumber;
    int softKeyLeft;
    int softKeyRight;
    /**
     * Soft-key bar top in 8.8: the target set by setSoftKeys and the eased value drawn.
     */
    int panelTargetY;
    int panelY;
    String titleText;
    int labelTargetY;
    int labelY;

    /* Границы панели */
    int leftPos;
    /**
     * Full panel bounds from the last drawPanel call, read by list layout, highlights, touch
     * mapping and scroll bars.
     */
    int topPos;
    int rightPos;
    int bottomPos;
    /**
     * Animated panel bounds, used as the clip rectangle for list and text content.
     */
    int clipLeft;
    int clipTop;
    int clipRight;
    int clipBottom;
    int cornerRadius;

    /* Регистрация */
    String registerPhone;
    String registerGender;
    String registerName;
    int countryIndex;
    int countryCode;
    int registerAge;
    int registerPasscode;
    String countryNames[] = {
        "OTHER", "U.S.", "BELGIUM", "CHINA", "FRANCE", "GERMANY", "ITALY", "JAPAN", "NETHERLANDS", "SPAIN", "U.K."
    };
    /**
     * Parallel to the country option list in registerOptions; onFieldChanged copies the matching
     * code into the form.
     */
    int countryCodes[] = {
        0, 1, 32, 86, 33, 49, 39, 81, 31, 34, 44
    };

    /* Текущая форма */
    String activeLabels[];
    /**
     * The current form's rows as parallel arrays. Kinds are 0 for a digit field, 1 for multi-tap
     * text and 2 for an option cycle. Flag 1 lets left and right step the value. MaxLengths caps
     * the typed length and MaxValues the number typed, with -1 meaning no limit.
     */
    String activeValues[];
    String activeHints[];
    String activeOptions[][];
    int activeKinds[];
    int activeFlags[];
    int activeMaxLengths[];
    int activeMaxValues[];

    /* Форма входа */
    String loginLabels[] = {
        "LOGIN ID:", "PINCODE:"
    };
    /**
     * "---" is shown until a value is entered. parseInt fails on it, so an untouched number field
     * reads as 0 or its fallback.
     */
    String loginValues[] = {
        "---", "---"
    };
    String loginHints[] = {
        null, ""
    };
    int loginKinds[] = {
        0, 0
    };
    int loginFlags[] = {
        0, 0
    };
    int loginMaxLengths[] = {
        14, 4
    };
    int loginMaxValues[] = {
        -1, 9999
    };

    /* Телефон друга */
    String friendLabels[] = {
        "FRIENDS PHONENR:"
    };
    String friendValues[] = {
        "---"
    };
    String friendHints[] = {
        ""
    };
    int friendKinds[] = {
        0
    };
    int friendFlags[] = {
        0
    };
    int friendMaxLengths[] = {
        14
    };
    int friendMaxValues[] = {
        -1
    };

    /* Уровень и сложность */
    String levelLabels[] = {
        "START LEVEL:", "DIFFICULTY:"
    };
    String levelValues[] = {
        "1", "EASY"
    };
    String levelHints[] = {
        "", ""
    };
    /**
     * Row 0 is a number field, so its option list is empty.
     */
    String levelOptions[][] = {
        new String[0], {"EASY", "MEDIUM", "HARD"}
    };
    int levelKinds[] = {
        0, 2
    };
    int levelFlags[] = {
        1, 1
    };
    int levelMaxLengths[] = {
        3, -1
    };
    int levelMaxValues[] = {
        999, -1
    };

    /* Только уровень */
    String levelOnlyLabels[] = {
        "START LEVEL:"
    };
    String levelOnlyValues[] = {
        "1"
    };
    String levelOnlyHints[] = {
        ""
    };
    String levelOnlyOptions[][] = {
        new String[0]
    };
    int levelOnlyKinds[] = {
        0
    };
    int levelOnlyFlags[] = {
        1
    };
    int levelOnlyMaxLengths[] = {
        3
    };
    int levelOnlyMaxValues[] = {
        999
    };

    /* Только сложность */
    String singleDifficultyLabels[] = {
        "DIFFICULTY:"
    };
    String singleDifficultyValues[] = {
        "EASY"
    };
    String singleDifficultyHints[] = {
        ""
    };
    String singleDifficultyOptions[][] = {
        {"EASY", "MEDIUM", "HARD"}
    };
    int singleDifficultyKinds[] = {
        2
    };
    int singleDifficultyFlags[] = {
        1
    };
    int singleDifficultyMaxLengths[] = {
        -1
    };
    int singleDifficultyMaxValues[] = {
        -1
    };

    /* Регистрация, шаг 1 */
    String registerLabels[] = {
        "COUNTRY:", "COUNTRYCODE:", "PHONE NR", "GENDER"
    };
    String registerValues[] = {
        "---", "---", "---", "M"
    };
    String registerHints[] = {
        "", "", "", "M"
    };
    /**
     * The country names must stay in the same order as countryCodes.
     */
    String registerOptions[][] = {
        {"OTHER", "U.S.", "BELGIUM", "CHINA", "FRANCE", "GERMANY", "ITALY", "JAPAN", "NETHERLANDS",
            "SPAIN", "U.K."}, new String[0], new String[0], {"M", "F"}
    };
    int registerKinds[] = {
        2, 0, 0, 2
    };
    int registerFlags[] = {
        1, 0, 0, 1
    };
    int registerMaxLengths[] = {
        -1, 4, 14, -1
    };
    int registerMaxValues[] = {
        -1, 9999, -1, -1
    };

    /* Регистрация, шаг 2 */
    String register2Labels[] = {
        "NAME:", "PINCODE:", "AGE"
    };
    String register2Values[] = {
        "---", "---", "---"
    };
    String register2Hints[] = {
        "", "", ""
    };
    String register2Options[][] = {
        new String[0], new String[0], new String[0]
    };
    int register2Kinds[] = {
        1, 0, 0
    };
    /**
     * Only AGE steps with left and right, kept within 16..99 by clampLow and clampHigh.
     */
    int register2Flags[] = {
        0, 0, 1
    };
    int register2MaxLengths[] = {
        10, 4, 2
    };
    int register2MaxValues[] = {
        -1, 9999, 99
    };

    /* Настройки звука */
    String soundLabels[] = {
        "SOUND FX:"
    };
    String soundValues[] = {
        "OFF"
    };
    String soundHints[] = {
        null
    };
    String soundOptions[][] = {
        {"OFF", "ON"}
    };
    int soundKinds[] = {
        2
    };
    int soundFlags[] = {
        1
    };
    int soundMaxLengths[] = {
        -1
    };
    int soundMaxValues[] = {
        -1
    };

    /* Оценка игры */
    String rateLabels[] = {
        "OVERALL:", "GRAPHICS:", "PLAYABILITY", "LASTABILITY"
    };
    String rateValues[] = {
        "***", "***", "***", "***"
    };
    String rateHints[] = {
        null, null, null, null
    };
    /**
     * Five star levels; the stored rating is the index from 0 to 4.
     */
    String rateOptions[][] = {
        {"*", "**", "***", "****", "*****"}, {"*", "**", "***", "****", "*****"},
        {"*", "**", "***", "****", "*****"}, {"*", "**", "***", "****", "*****"}
    };
    int rateKinds[] = {
        2, 2, 2, 2
    };
    int rateFlags[] = {
        1, 1, 1, 1
    };
    int rateMaxLengths[] = {
        -1, -1, -1, -1
    };
    int rateMaxValues[] = {
        -1, -1, -1, -1
    };

    /* Сайт и партнёр */
    private int affiliateId;
    private String websiteText;
    private String wapText;
    /**
     * Handles from MusicPlayer.play, passed to startPlayer for the key-press and back sounds.
     */
    private Object okSound;
    private Object backSound;
}
