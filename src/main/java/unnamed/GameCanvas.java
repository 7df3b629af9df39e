package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import gfx.ResourceLoader;
import gfx.SpriteImage;
import sprite.packed.PackedImage;

public final class GameCanvas implements DataListener
{
    /* Таблица синусов: 256 значений и ещё 64 для косинуса */
    public static short sineTable[] = new short[320];

    public final int spriteSize = 128;
    public final int bandHeight = 64;
    public final int shadeLimit = 155;

    /* Флаги выбора уровня и сложности перед игрой */
    private static final int LEVEL_CHOICE = 0;
    private static final int DIFFICULTY_CHOICE = 0;

    //Вспомогательная функция для переключения состояний
    private void scheduleState(int state, int flags)
    {
        pendingFlags = 1 + flags;
        nextState = state;
    }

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
            stateStart = gameTime; //состояние изменено
            stateChanged = true;
            pendingFlags = 0;
            //инициализируем новое состояние
            if ((pendingFlags & 4) == 0) {
                pendingFlags = 0;
                switch (screenState) {
                    // Splash screen
                    case 1:
                        if (logo == null) {
                            logo = new PackedTextRenderer("/logo.bin", spriteSize);
                            games = new PackedTextRenderer("/games.bin", spriteSize);
                            resumeState = 1;
                            scheduleState(24, 0);
                        }
                        continue;

                    case 2:
                        arialBlack = new PackedTextRenderer("/arialblack.bin", spriteSize);
                        continue;

                    // Menu
                    case 3:
                        logo = null;
                        games = null;
                        titleImage = null;
                        Level.enabled = false;
                        rowHeight = menuFont.getHeight() * 2;
                        selection = -20000;
                        scrollPos = selection * rowHeight << 8;
                        scrollLimit = GameScreen.screenHeight - menuFont.height * 4 / 2;
                        continue;

                    // Playing
                    case 4:
                        /*Начинаем новую игру*/
                        gamesPlayed++;
                        saveSettings();
                        session = new PuzzleGame(0);
                        session.setDifficulty(difficulty);
                        if (levelCode.length() != 0) {
                            session.setLevel(levelNumber, levelCode);
                        }
                        levelCode = "";
                        levelStartTime = currentTime;
                        continue;

                    // hiscores
                    case 5:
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
                        activePanel = new TextBlock(menuFontLarge, aboutText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    //Help
                    case 7: {
                        screenTitle = "HELP";
                        scrollViewport = 0;
                        byte abyte1[] = GameScreen.loadResource("/help.txt");
                        String s5 = new String(abyte1);
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel = new TextBlock(menuFontLarge, s5, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;
                    }

                    // Settings
                    case 8: {
                        subMenuIndex = 0;
                        editing = false;
                        int j = soundOn;
                        if (j < 0) {
                            j = 0;
                        }
                        if (j >= soundOptions[0].length) {
                            j = soundOptions[0].length - 1;
                        }
                        soundValues[0] = soundOptions[0][j];
                        rowHeight = menuFont.getHeight() * 2;
                        selection = 0;
                        scrollPos = selection * rowHeight << 8;
                        clampScroll();
                        activeLabels = soundLabels;
                        activeValues = soundValues;
                        activeOptions = soundOptions;
                        activeHints = soundHints;
                        activeKinds = soundKinds;
                        activeFlags = soundFlags;
                        activeMaxLengths = soundMaxLengths;
                        activeMins = soundMins;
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
                        loginValues[0] = playerId;
                        if (passcode != -1) {
                            loginValues[1] = "" + passcode;
                        }
                        activeLabels = loginLabels;
                        activeValues = loginValues;
                        activeOptions = null;
                        activeHints = loginHints;
                        activeKinds = loginKinds;
                        activeFlags = loginFlags;
                        activeMaxLengths = loginMaxLengths;
                        activeMins = loginMins;
                        continue;

                    case 15: {
                        subMenuIndex = 0;
                        editing = false;
                        int j = countryIndex;
                        if (j < 0) {
                            j = 0;
                        }
                        if (j >= registerOptions[0].length) {
                            j = registerOptions[0].length - 1;
                        }
                        registerValues[0] = registerOptions[0][j];
                        if (countryCode != -1) {
                            registerValues[1] = "" + countryCode;
                        }
                        if (registerPhone.length() > 0) {
                            registerValues[2] = registerPhone;
                        }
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
                        activeMins = registerMins;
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
                        activeMins = register2Mins;
                        continue;

                    case 17:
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
                        activePanel = new TextBlock(menuFontLarge, newHiscoreText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 23:
                        screenTitle = "TIMEOUT";
                        scrollViewport = 0;
                        scrollTarget = 0;
                        scrollSmoothed = 0;
                        touchActive = false;
                        activePanel = new TextBlock(menuFontLarge, timeoutText, 0, 0);
                        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
                        continue;

                    case 24:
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
                        if (session != null) {
                            if (levelCode.compareTo("0") != 0) {
                                session.setLevelData(levelCode);
                                levelCode = "";
                            }
                            screenState = 4;
                            continue;
                        }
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
                        activeMins = friendMins;
                        continue;

                    // Выбор уровня и сложности
                    case 33:
                        levelCode = "";
                        subMenuIndex = 0;
                        updateSubMenu();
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
                                activeMins = levelMins;
                            }
                        }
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
                                activeMins = levelOnlyMins;
                            }
                        }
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
                                activeMins = singleDifficultyMins;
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
                        activeMins = rateMins;
                        continue;

                    // Загрузка ресурсов и заставка
                    case 50: {
                        titleImage = ResourceLoader.loadImage("/title", true);
                        headerIcon = PackedImage.open("/icon.bin", 0, null, null);
                        softKeyIcons = PackedImage.open("/icons.bin", 0, null, null);
                        menuFont = new BitmapFont("/menufont1.bin", 32);
                        menuFontLarge = new BitmapFont("/menufont2.bin", 32);
                        okIcon = MusicPlayer.getInstance().play("/ok");
                        backIcon = MusicPlayer.getInstance().play("/back");
                        if (soundOn == 0) {
                            MusicPlayer.setEnabled(false);
                        } else {
                            MusicPlayer.setEnabled(true);
                        }
                        affiliateId = 0;
                        websiteText = "WWW.FUNWORKS.EXAMPLE";
                        wapText = "WAP.FUNWORKS.EXAMPLE";
                        String s = readDataLine(0);
                        if (s != null) {
                            try {
                                affiliateId = Integer.parseInt(s);
                            } catch (Exception _ex) {
                                affiliateId = 0;
                            }
                        }
                        String s1 = readDataLine(1);
                        if (s1 != null) {
                            websiteText = s1;
                        }
                        String s2 = readDataLine(2);
                        if (s2 != null) {
                            wapText = s2;
                        }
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
    private void showHiscores(int i)
    {
        int j = i;
        screenTitle = "HISCORES";
        String s = "";
        for (int k = 0; k < 10; k++) {
            s = (new StringBuffer()).append(s).append("").append(k + 1).append(") - ").append(scores[j][k]).append(" ^^").toString();
        }
        activePanel = new TextBlock(menuFontLarge, s, 1, 0);
        activePanel.setPosition(GameScreen.screenWidth * 80 / 100, GameScreen.screenHeight);
    }

    // Ограничение прокрутки списка сверху
    private int clampScroll()
    {
        int i = 0;
        int k = i - (scrollPos >> 8) - menuFontLarge.getHeight() / 2 + (bottomPos - topPos) / 2 + topPos;
        int i1 = topPos + GameScreen.screenHeight / 16;
        if (k > i1) {
            scrollPos -= i1 - k << 8;
            k += i1 - k;
        }
        return i1 - k;
    }

    //вызывается каждый кадр - основная логика и отрисовка
    public final int update(Graphics g, int keys, int deltaMs) {
        lastTime = currentTime;
        currentTime += (long) deltaMs;
        int newGameTime = (int) (currentTime << 8) / 1000;
        int oldGameTime = (int) (lastTime << 8) / 1000;
        prevDelta = frameDelta;
        frameDelta = newGameTime - oldGameTime;
        if (deltaMs == 0) {
            return 0;
        }
        gameTime += (long) frameDelta;
        g.setFont(boldFont);
        setSoftKeys(-1, -1);
        setTitle("");
        if (stateChanged) //состояние изменено
        {
            stateStart = gameTime;
        }
        stateChanged = false;
        advanceState();
        switch (screenState) {
            case 1: { // Анимация логотипа
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                int k = GameScreen.screenWidth;
                if (k > GameScreen.screenHeight) {
                    k = GameScreen.screenHeight;
                }
                int size = k * 8 / 10; //размер логотипа 80%
                int l1 = (int) (gameTime - stateStart);
                int scale;
                int l3;
                if (l1 >= 256) {
                    scale = size << 8;
                    l3 = 0;
                } else {
                    //увеличение
                    l1 = l1 * 64 >> 8;
                    scale = sine(l1) * size;
                    if (scale <= 0) {
                        scale = 256;
                    }
                    //сдвиг надписи
                    l3 = 256 * GameScreen.screenWidth - sine(l1) * GameScreen.screenWidth;
                }
                //изменение цвета
                int i2;
                int j3;
                if (l1 < 512) {
                    i2 = 0xff0000;
                    j3 = 0;
                } else {
                    int fade = l1 - 512;
                    if (fade > 255) {
                        fade = 255;
                    }
                    i2 = 0xff0000 + fade + (fade << 8);
                    j3 = fade + (fade << 8) + (fade << 16);
                    scale -= fade << 3;
                }
                int l4 = scale / 2;
                int l6 = scale * 78 / 160;
                logo.drawText(g, "A", scale >> 8, (GameScreen.screenWidth << 7) - l6, (GameScreen.screenHeight << 7) - l4, i2, 0xffffff);
                int gamesScale = size * 58 / 100 << 8;
                int k4 = gamesScale / 2;
                int k6 = gamesScale * 78 / 160;
                int j6 = gamesScale * 10 / 18;
                int j7 = gamesScale * 10 / 18;
                games.drawText(g, "A", gamesScale >> 8, (GameScreen.screenWidth << 7) - k6 + j6 + l3, (GameScreen.screenHeight << 7) - k4 + j7, j3,
                        0xffffff);
                if (l1 > 768) {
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
                setTitle("MENU");
                setSoftKeys(-1, 2);
                drawPanel(g, false, true);
                int i1 = menuFont.getHeight() * 2;
                g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                drawHighlight(g, selection * i1, false);
                int i2 = (-(bottomPos - topPos) + (scrollPos >> 8)) / i1 * i1;
                int k3 = i2 / i1;
                while (true) {
                    int j4 = i2 - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    int i3 = k3 % menuItems.length;
                    if (i3 < 0) {
                        i3 += menuItems.length;
                    }
                    menuFont.drawString(g, menuItems[i3], GameScreen.screenWidth / 2, j4 - menuFont.getHeight() / 2, 2);
                    if (j4 > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        scrollPos -= (scrollPos - (selection * i1 << 8)) / 8;
                        break;
                    }
                    k3++;
                    i2 += i1;
                }
                break;
            }

            case 4: { // Игра
                int i5;
                if (levelCode.compareTo("0") == 0) {
                    i5 = -1;
                } else if (!session.done) {
                    i5 = session.render(g, keys, deltaMs);
                } else {
                    i5 = -1;
                }
                if (i5 == 1) {
                    Level.data = null;
                    Level.loaded = false;
                    if (session.level + 1 > unlockedLevels[difficulty]) {
                        unlockedLevels[difficulty] = session.level + 1;
                        saveSettings();
                    }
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
                    session = null;
                    returnState = 33;
                    scheduleState(13, 0);
                    break;
                }
                if (i5 == -1) {
                    elapsedSeconds = (int) (currentTime - levelStartTime) / 1000;
                    totalScore += elapsedSeconds;
                    lastScore = -1;
                    lastLevel = -1;
                    Level.data = null;
                    Level.loaded = false;
                    if (session.gameOver) {
                        boolean flag1 = insertScore(session.score, difficulty);
                        lastScore = session.score;
                        lastLevel = session.level;
                        session = null;
                        if (flag1) {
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
                scrollSmoothed += (scrollTarget - scrollSmoothed) / 8;
                activePanel.draw(g, GameScreen.screenWidth * 10 / 100, top - (scrollSmoothed >> 8), bottomPos);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                int k1 = (activePanel.getHeight() - scrollViewport << 8) + (menuFont.height * 2 << 8);
                if (k1 < 0) {
                    k1 = 0;
                }
                if (k1 > 0) {
                    // Полоса прокрутки
                    int barTop = topPos;
                    int barBottom = bottomPos;
                    int l2 = (barBottom - barTop) / 8;
                    int trackTop = barTop + l2;
                    int trackBottom = barBottom - l2;
                    int trackWidth = GameScreen.screenWidth / 50;
                    int j3 = GameScreen.screenWidth / 28;
                    int l3 = GameScreen.screenHeight / 16;
                    g.setColor(100, 100, 100);
                    g.fillRect(rightPos - trackWidth / 2, trackTop, trackWidth, trackBottom - trackTop);
                    int k2 = scrollTarget * (trackBottom - trackTop) / k1;
                    g.setColor(255, 255, 255);
                    g.fillRect(rightPos - j3 / 2, trackTop + k2 - l3 / 2, j3, l3);
                    g.setColor(100, 100, 100);
                    g.drawRect(rightPos - j3 / 2, trackTop + k2 - l3 / 2, j3, l3);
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
                int rowHeight = menuFont.getHeight() * 4;
                drawHighlight(g, selection * rowHeight + menuFont.getHeight() * 2, editing);
                int rowPos = (-(bottomPos - topPos) + (scrollPos >> 8)) / rowHeight * rowHeight;
                int row = rowPos / rowHeight;
                while (true) {
                    int y = rowPos - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    if (row >= 0 && row < activeLabels.length) {
                        if (row < 0) {
                            row += activeLabels.length;
                        }
                        menuFontLarge.drawString(g, activeLabels[row], leftPos, y - menuFontLarge.getHeight() / 2, 0);
                        menuFontLarge.drawString(g, activeValues[row], GameScreen.screenWidth / 2, y + (menuFont.getHeight() + menuFont.getHeight() / 2), 2);
                    }
                    if (y > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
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
                int i3 = GameScreen.screenWidth / 2;
                int i4 = GameScreen.screenHeight * 50 / 100;
                menuFont.drawString(g, "COMMUNICATING", i3, i4, 2);
                int barY = i4 + menuFont.height + menuFont.height / 2;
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
                int rowHeight = menuFont.getHeight() * 2;
                drawHighlight(g, selection * rowHeight, false);
                int k4 = (-(bottomPos - topPos) + (scrollPos >> 8)) / rowHeight * rowHeight;
                int j4 = k4 / rowHeight;
                while (true) {
                    int j2 = k4 - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    if (j4 >= 0 && j4 < dialogItems.length) {
                        menuFont.drawString(g, dialogItems[j4], GameScreen.screenWidth / 2, j2 - menuFont.getHeight() / 2, 2);
                    }
                    if (j2 > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        scrollPos -= (scrollPos - (selection * rowHeight << 8)) / 8;
                        clampScroll();
                        break;
                    }
                    j4++;
                    k4 += rowHeight;
                }
                break;
            }

            case 22: {
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                drawPanel(g, false, false);
                int i3 = GameScreen.screenWidth / 2;
                int i4 = GameScreen.screenHeight * 40 / 100;
                menuFont.drawString(g, "LOADING...", i3, i4, 2);
                scheduleState(4, 0);
                break;
            }

            case 24:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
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
                int rowHeight = menuFont.getHeight() * 2;
                drawHighlight(g, selection * rowHeight, false);
                int l2 = (-(bottomPos - topPos) + (scrollPos >> 8)) / rowHeight * rowHeight;
                int j3 = l2 / rowHeight;
                while (true) {
                    int k2 = l2 - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
                    if (j3 >= 0 && j3 < pauseItems.length) {
                        menuFont.drawString(g, pauseItems[j3], GameScreen.screenWidth / 2, k2 - menuFont.getHeight() / 2, 2);
                    }
                    if (k2 > bottomPos) {
                        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                        scrollPos -= (scrollPos - (selection * rowHeight << 8)) / 8;
                        clampScroll();
                        break;
                    }
                    j3++;
                    l2 += rowHeight;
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
                int remaining = 1152 - ((int) (gameTime - stateStart) << 2);
                int slide;
                if (remaining > 0) {
                    slide = (sine(-80 + (remaining >> 3)) - sine(-80)) * GameScreen.screenWidth >> 8;
                } else {
                    slide = 0;
                }
                titleImage.draw(g, (GameScreen.screenWidth - titleImage.imageWidth) / 2 + slide, (GameScreen.screenHeight - titleImage.imageHeight()) / 2);
                if (websiteText != null && wapText != null) {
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
                if (gameTime - stateStart > 1000L) {
                    scheduleState(1, 0);
                }
                break;

            default:
                g.setColor(0);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                break;
        }
        if (screenState != 4) {
            drawSoftKeys(g);
            drawBackground(g);
        }
        if (exitRequested) {
            return -1;
        }
        return 0;
    }

    // Подсветка выбранного пункта
    private void drawHighlight(Graphics graphics, int i, boolean flag) {
        int left = leftPos;
        int right = rightPos;
        int margin = (right - left) / 10;
        int k = left + margin;
        int l = right - margin;
        int l1 = menuFont.getHeight() * 10 / 5;
        int y = i - (scrollPos >> 8) + (bottomPos - topPos) / 2 + topPos;
        if (flag) {
            int j1 = sine((int) gameTime & 0xff);
            graphics.setColor(255, 204 + j1 / 16, 153 + j1 / 8);
        } else {
            graphics.setColor(227, 227, 227);
        }
        graphics.fillRoundRect(k, y - l1 / 2, l - k, l1, cornerRadius, cornerRadius);
        graphics.setColor(100, 100, 100);
        graphics.drawRoundRect(k, y - l1 / 2, l - k, l1, cornerRadius, cornerRadius);
    }

    private void updateSubMenu() {
        if (LEVEL_CHOICE == 1 && unlockedLevels[difficulty] > 0 || subMenuIndex != 0) {
            if (DIFFICULTY_CHOICE != 1 && subMenuIndex == 1) {
                subMenuIndex = 0;
                return;
            }
            return;
        }
        subMenuIndex = 1;
    }

    private boolean insertScore(int i, int j) {
        boolean flag = false;
        if (j < 0) {
            j = 0;
        }
        if (j > 2) {
            j = 0;
        }
        for (int k = 9; k >= 0 && i > scores[j][k]; k--) {
            if (k < 9) {
                scores[j][k + 1] = scores[j][k];
            }
            scores[j][k] = i;
            flag = true;
        }
        return flag;
    }

    private void setSoftKeys(int i, int j) {
        softKeyLeft = i;
        softKeyRight = j;
        if (softKeyLeft == -1 && softKeyRight == -1) {
            panelTargetY = GameScreen.screenHeight + 1 << 8;
        } else {
            panelTargetY = scrollLimit - 4 << 8;
        }
    }

    private void drawSoftKeys(Graphics graphics) {
        panelY += panelTargetY - panelY >> 3;
        int k = panelY >> 8;
        if (k >= GameScreen.screenHeight) {
            return;
        }
        graphics.setColor(48, 48, 48);
        graphics.fillRect(0, k, GameScreen.screenWidth, GameScreen.screenHeight - k);
        int l = GameScreen.screenWidth / 48;
        int j1 = (GameScreen.screenHeight - k) / 2 + k - softKeyIcons.height / 2;
        if (softKeyLeft != -1) {
            softKeyIcons.draw(graphics, softKeyLeft, l, j1);
        }
        if (softKeyRight != -1) {
            softKeyIcons.draw(graphics, softKeyRight, GameScreen.screenWidth - l - softKeyIcons.width, j1);
        }
    }

    private void setTitle(String s) {
        titleText = s;
        if (titleText.length() != 0) {
            labelTargetY = GameScreen.screenHeight * 25 / 100 << 8;
        } else {
            labelTargetY = -1;
        }
    }

    // Шапка с градиентом и заголовком
    private void drawBackground(Graphics graphics) {
        labelY += labelTargetY - labelY >> 3;
        int l = (labelY >> 8) * 2 / 3;
        if (l <= 0) {
            return;
        }
        int i1 = 50944;
        int j1 = 50944;
        int k1 = 12288;
        int l1 = 45568;
        int i2 = 46592;
        int j2 = 11264;
        int k2 = (l1 - i1) / l;
        int l2 = (i2 - j1) / l;
        int i3 = (j2 - k1) / l;
        int k = 0;
        for (int j3 = 0; j3 < l; j3++) {
            graphics.setColor(i1 >> 8, j1 >> 8, k1 >> 8);
            graphics.fillRect(k, j3, GameScreen.screenWidth, 1);
            i1 += k2;
            j1 += l2;
            k1 += i3;
        }
        int i4 = GameScreen.screenWidth / 20;
        headerIcon.draw(graphics, 0, i4, l - headerIcon.height / 2);
        if (menuFont != null && titleText.length() > 1) {
            int j4 = 0;
            if (transitioning) {
                j4 += (int) (gameTime - transitionStart) >> 3;
            } else {
                int k3 = labelTargetY >> 8;
                int l3 = panelTargetY >> 8;
                int i5 = k3 + GameScreen.screenHeight / 40;
                int j5 = l3 - GameScreen.screenHeight / 20;
                int k5 = GameScreen.screenWidth / 20;
                int size = GameScreen.screenWidth - k5 - k5;
                if (j5 - i5 < size) {
                    size = j5 - i5;
                }
                int half = size / 2;
                half -= 5;
                int i6 = half - (int) (gameTime - stateStart);
                if (i6 > 0) {
                    j4 += i6 >> 3;
                }
            }
            int l4 = GameScreen.screenWidth - GameScreen.screenWidth / 8;
            int j6 = l - menuFont.height / 2;
            int k6 = l4 - menuFont.drawString(graphics, titleText, l4, j6, 9);
            int i7 = l4;
            int boxLeft = k6 - GameScreen.screenWidth / 32;
            int boxRight = i7 + GameScreen.screenWidth / 32;
            int boxTop = j6 - GameScreen.screenWidth / 32;
            graphics.setColor(255, 255, 255);
            graphics.fillRoundRect(boxLeft, boxTop + j4, boxRight - boxLeft, l - boxTop + 10, 8, 8);
            if (j4 == 0) {
                menuFont.drawString(graphics, titleText, l4, j6 + j4, 8);
            }
        }
    }

    // Панель содержимого с анимацией раскрытия
    public final void drawPanel(Graphics g, boolean flag, boolean flag1) {
        int j = labelTargetY >> 8;
        int k = panelTargetY >> 8;
        j += GameScreen.screenHeight / 40;
        k -= GameScreen.screenHeight / 20;
        int l = GameScreen.screenWidth / 20;
        int i1 = GameScreen.screenWidth - l;
        leftPos = l;
        topPos = j;
        rightPos = i1;
        bottomPos = k;
        if (transitioning) {
            int j1 = (int) (gameTime - transitionStart) << 1;
            l += j1;
            i1 -= j1;
            j += j1;
            k -= j1;
            boolean flag2 = false;
            if (i1 < l) {
                flag2 = true;
                l = GameScreen.screenWidth / 2 - 5;
                i1 = GameScreen.screenWidth / 2 + 5;
            }
            if (k < j) {
                flag2 = true;
                int l1 = labelTargetY >> 8;
                j = ((panelTargetY >> 8) - l1) / 2 + l1;
                j -= 5;
                k = j + 10;
            }
            if (flag2) {
                transitioning = false;
                scheduleState(transitionTarget, 0);
            }
        } else if (flag1) {
            int k1 = i1 - l;
            if (k - j < k1) {
                k1 = k - j;
            }
            k1 = k1 / 2;
            k1 -= 5;
            int i2 = k1 - ((int) (gameTime - stateStart) << 1);
            if (i2 > 0) {
                l += i2;
                i1 -= i2;
                j += i2;
                k -= i2;
                if (i1 < l) {
                    l = GameScreen.screenWidth / 2 - 5;
                    i1 = GameScreen.screenWidth / 2 + 5;
                }
                if (k < j) {
                    int j2 = labelTargetY >> 8;
                    j = ((panelTargetY >> 8) - j2) / 2 + j2;
                    j -= 5;
                    k = j + 10;
                }
            }
        }
        int i = GameScreen.screenHeight > GameScreen.screenWidth ? GameScreen.screenHeight / 40 : GameScreen.screenWidth / 40;
        if (!flag) {
            g.setColor(240, 240, 240);
            g.fillRoundRect(l, j, i1 - l, k - j, i, i);
        } else {
            g.setColor(227, 227, 227);
            g.fillRoundRect(l, j, i1 - l, k - j, i, i);
            g.setColor(100, 100, 100);
            g.drawRoundRect(l, j, i1 - l, k - j, i, i);
        }
        clipLeft = l;
        clipTop = j;
        clipRight = i1;
        clipBottom = k;
        clipTop += GameScreen.screenHeight / 64;
        clipBottom -= GameScreen.screenHeight / 64;
        cornerRadius = i;
    }

    private void putString(byte abyte0[], int i, String s, int j) {
        int k;
        for (k = 0; k < j; k++) {
            if (k < s.length()) {
                abyte0[i + k] = (byte) s.charAt(k);
            } else {
                abyte0[i + k] = 0;
            }
        }
        abyte0[i + k + (j - 1)] = 0;
    }

    private String readString(byte abyte0[], int i, int j) {
        String s = "";
        for (int k = 0; k < j; k++) {
            byte b = abyte0[i + k];
            if (b != 0) {
                s = (new StringBuffer()).append(s).append((char) b).toString();
            }
        }
        return s;
    }

    private void putInt(byte abyte0[], int i, int j) {
        for (int k = 0; k < 4; k++) {
            abyte0[i + k] = (byte) ((j & 0xff) - 128);
            j >>= 8;
        }
    }

    private int readInt(byte abyte0[], int i) {
        int j = 0;
        for (int k = 0; k < 4; k++) {
            j = (j << 8) + (abyte0[i + (3 - k)] + 128);
        }
        return j;
    }

    // Загрузка настроек
    private void loadSettings() {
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
            scores[0][i] = (10 - i) * 10;
            scores[1][i] = (10 - i) * 10;
            scores[2][i] = (10 - i) * 10;
        }
        byte abyte0[] = ResourceLoader.loadRecord("settings");
        if (abyte0 != null && abyte0.length == 18 + 9 * 4 + 10 * 3 * 4) {
            int j = 0;
            playerId = readString(abyte0, j, 18);
            j += 18;
            passcode = readInt(abyte0, j);
            j += 4;
            gamesPlayed = readInt(abyte0, j);
            j += 4;
            totalScore = readInt(abyte0, j);
            j += 4;
            firstRun = readInt(abyte0, j);
            j += 4;
            unlockedLevels[0] = readInt(abyte0, j);
            j += 4;
            unlockedLevels[1] = readInt(abyte0, j);
            j += 4;
            unlockedLevels[2] = readInt(abyte0, j);
            j += 4;
            difficulty = readInt(abyte0, j);
            j += 4;
            soundOn = readInt(abyte0, j);
            j += 4;
            for (int k = 0; k < 10; k++) {
                scores[0][k] = readInt(abyte0, j);
                j += 4;
                scores[1][k] = readInt(abyte0, j);
                j += 4;
                scores[2][k] = readInt(abyte0, j);
                j += 4;
            }
        }
    }

    // Сохранение настроек
    private void saveSettings() {
        byte abyte0[] = new byte[18 + 9 * 4 + 10 * 3 * 4];
        int i = 0;
        putString(abyte0, i, playerId, 18);
        i += 18;
        putInt(abyte0, i, passcode);
        i += 4;
        putInt(abyte0, i, gamesPlayed);
        i += 4;
        putInt(abyte0, i, totalScore);
        i += 4;
        putInt(abyte0, i, firstRun);
        i += 4;
        putInt(abyte0, i, unlockedLevels[0]);
        i += 4;
        putInt(abyte0, i, unlockedLevels[1]);
        i += 4;
        putInt(abyte0, i, unlockedLevels[2]);
        i += 4;
        putInt(abyte0, i, difficulty);
        i += 4;
        putInt(abyte0, i, soundOn);
        i += 4;
        for (int j = 0; j < 10; j++) {
            putInt(abyte0, i, scores[0][j]);
            i += 4;
            putInt(abyte0, i, scores[1][j]);
            i += 4;
            putInt(abyte0, i, scores[2][j]);
            i += 4;
        }
        ResourceLoader.saveRecord("settings", abyte0);
    }

    //выбор пункта главного меню
    public final void updateMenu() {
        int idx = selection % menuItems.length;
        if (idx < 0) {
            idx += menuItems.length;
        }
        if (transitioning) {
            return;
        }
        switch (idx) {
            case 0:             // Начать игру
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
                exitRequested = true;
                break;
            default:
                break;
        }
    }

    private void confirmAction() {
        switch (selection) {
            case 0: // Continue
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    screenState = 4;
                }
                break;
            case 1: // Help
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 7;
                }
                break;
            case 2: // Exit
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(backIcon, 1);
                    session.done = true;
                    screenState = 4;
                }
                break;
            default:
                break;
        }
    }

    private void cancelAction() {
        switch (selection) {
            case 0: //Existing user
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(backIcon, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 14;
                }
                break;
            case 1: // New user
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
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
        switch (screenState) {
            case 3:
                if ((keys & 8) == 8) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    selection--;
                }
                if ((keys & 0x10) == 16) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    selection++;
                }
                if ((keys & 1) != 1 && (keys & 0x40) != 64) {
                    break;
                }
                MusicPlayer.getInstance().startPlayer(okIcon, 1);
                updateMenu();
                break;

            case 4:
                if ((keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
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
                MusicPlayer.getInstance().startPlayer(okIcon, 1);
                if ((keys & 1) == 1 || (keys & 0x20) == 32) {
                    urlLink = "";
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                if ((keys & 2) == 2) {
                    subMenuIndex += 2;
                    subMenuIndex %= 3;
                    showHiscores(subMenuIndex);
                }
                if ((keys & 4) == 4) {
                    subMenuIndex++;
                    subMenuIndex %= 3;
                    showHiscores(subMenuIndex);
                }
                if ((keys & 0x40) == 64 && newUser) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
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
                if (session != null) {
                    if (!transitioning) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 25;
                    }
                    break;
                }
                if (!transitioning) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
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
                if (nameEditing) {
                    handleNameKey(keys);
                    activeValues[selection] = nameText();
                    if ((keys & 0x40) == 64) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        nameEditing = false;
                        editing = false;
                        onFieldChanged();
                    }
                    break;
                }
                if (!editing) {
                    if ((keys & 8) == 8 && selection > 0) {
                        selection--;
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    }
                    if ((keys & 0x10) == 16 && selection < activeLabels.length - 1) {
                        selection++;
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    }
                    if ((keys & 2) == 2 && activeFlags[selection] == 1) {
                        if (activeKinds[selection] == 0) {
                            MusicPlayer.getInstance().startPlayer(okIcon, 1);
                            int l;
                            try {
                                l = Integer.parseInt(activeValues[selection]);
                            } catch (Exception _ex) {
                                l = 0;
                            }
                            l--;
                            int k2 = clampLow(l);
                            activeValues[selection] = "" + k2;
                            onFieldChanged();
                        }
                        if (activeKinds[selection] == 2) {
                            MusicPlayer.getInstance().startPlayer(okIcon, 1);
                            int i1 = 0;
                            while (i1 < activeOptions[selection].length) {
                                if (activeOptions[selection][i1].toUpperCase().compareTo(activeValues[selection].toUpperCase()) != 0) {
                                    i1++;
                                    continue;
                                }
                                if (--i1 < 0) {
                                    i1 = activeOptions[selection].length - 1;
                                }
                                activeValues[selection] = activeOptions[selection][i1];
                                break;
                            }
                            if (i1 == activeOptions[selection].length) {
                                activeValues[selection] = activeOptions[selection][0];
                            }
                            onFieldChanged();
                        }
                    }
                    if ((keys & 4) == 4) {
                        if (activeKinds[selection] == 0 && activeFlags[selection] == 1) {
                            MusicPlayer.getInstance().startPlayer(okIcon, 1);
                            int j;
                            try {
                                j = Integer.parseInt(activeValues[selection]);
                            } catch (Exception _ex) {
                                j = 0;
                            }
                            j++;
                            int l2 = clampHigh(j);
                            activeValues[selection] = "" + l2;
                            onFieldChanged();
                        }
                        if (activeKinds[selection] == 2) {
                            MusicPlayer.getInstance().startPlayer(okIcon, 1);
                            int k1;
                            for (k1 = 0; k1 < activeOptions[selection].length; k1++) {
                                if (activeOptions[selection][k1].toUpperCase().compareTo(activeValues[selection].toUpperCase()) == 0) {
                                    k1++;
                                    k1 %= activeOptions[selection].length;
                                    activeValues[selection] = activeOptions[selection][k1];
                                    break;
                                }
                            }
                            if (k1 == activeOptions[selection].length) {
                                activeValues[selection] = activeOptions[selection][0];
                            }
                            onFieldChanged();
                        }
                    }
                    if ((keys & 0x40) == 64) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        submitForm();
                        break;
                    }
                    if ((keys & 0x20) == 32) {
                        MusicPlayer.getInstance().startPlayer(backIcon, 1);
                        handleBack();
                    }
                } else {
                    // Ввод цифр с клавиатуры
                    int i2 = -1;
                    switch (keys & 0x7fe00) {
                        case 512:
                            i2 = 0;
                            break;
                        case 1024:
                            i2 = 1;
                            break;
                        case 2048:
                            i2 = 2;
                            break;
                        case 4096:
                            i2 = 3;
                            break;
                        case 8192:
                            i2 = 4;
                            break;
                        case 16384:
                            i2 = 5;
                            break;
                        case 32768:
                            i2 = 6;
                            break;
                        case 65536:
                            i2 = 7;
                            break;
                        case 131072:
                            i2 = 8;
                            break;
                        case 262144:
                            i2 = 9;
                            break;
                        default:
                            break;
                    }
                    if ((keys & 0x100000) == 0x100000 && GameScreen.typedChar >= '0' && GameScreen.typedChar <= '9') {
                        i2 = GameScreen.typedChar - 48;
                    }
                    if (i2 != -1) {
                        if (activeKinds[selection] == 0 && activeValues[selection].length() < activeMaxLengths[selection]) {
                            int i3 = activeMins[selection];
                            int j4;
                            try {
                                j4 = Integer.parseInt(activeValues[selection]);
                            } catch (Exception _ex) {
                                j4 = 0;
                            }
                            if (i3 == -1 || i3 != -1 && j4 < i3) {
                                activeValues[selection] = (new StringBuffer()).append(activeValues[selection]).append(Integer.toString(i2)).toString();
                            }
                        }
                        if (activeKinds[selection] == 1 && activeValues[selection].length() < activeMaxLengths[selection]) {
                            int j3 = activeMins[selection];
                            int k4 = Integer.parseInt(activeValues[selection]);
                            if (j3 == -1 || j3 != -1 && k4 < j3) {
                                activeValues[selection] = (new StringBuffer()).append(activeValues[selection]).append(Integer.toString(i2)).toString();
                            }
                        }
                    }
                    // Backspace
                    if ((keys & 0x100000) == 0x100000 && (GameScreen.typedChar == '\b' || GameScreen.typedChar == '\ufff8')) {
                        keys = 0x80000;
                    }
                    if (((keys & 0x20) == 32 || (keys & 0x80000) == 0x80000) && editing) {
                        MusicPlayer.getInstance().startPlayer(backIcon, 1);
                        if (activeKinds[selection] == 0 && activeValues[selection].length() > 0) {
                            activeValues[selection] = activeValues[selection].substring(0, activeValues[selection].length() - 1);
                        }
                    }
                }
                // Enter работает как выбор
                if ((keys & 0x100000) == 0x100000 && (GameScreen.typedChar == '\r' || GameScreen.typedChar == '\n')) {
                    keys = 64;
                }
                if (!editing && (keys & 1) == 1 || editing && (keys & 0x40) == 64) {
                    if (editing) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        editing = false;
                        onFieldChanged();
                        break;
                    }
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    activateItem();
                }
                break;

            case 9:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    startLogon();
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backIcon, 1);
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 12:
                MusicPlayer.getInstance().startPlayer(okIcon, 1);
                if ((keys & 1) == 1) {
                    scheduleState(resumeState, 0);
                }
                if ((keys & 0x20) == 32 && urlLink.length() != 0) {
                    openUrl();
                    exitRequested = true;
                }
                break;

            case 13:
                if ((keys & 8) == 8) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    if (selection > 0) {
                        selection--;
                    }
                }
                if ((keys & 0x10) == 16) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    if (selection < 1) {
                        selection++;
                    }
                }
                if ((keys & 1) == 1) {
                    cancelAction();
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
                MusicPlayer.getInstance().startPlayer(okIcon, 1);
                transitioning = true;
                transitionStart = gameTime;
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
                MusicPlayer.getInstance().startPlayer(okIcon, 1);
                urlLink = "";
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
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    urlLink = "";
                    if (!requestFailed && errorCode == 0) {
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
                MusicPlayer.getInstance().startPlayer(okIcon, 1);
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
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    submitGameOver(lastScore, elapsedSeconds, lastLevel);
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backIcon, 1);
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
                MusicPlayer.getInstance().startPlayer(okIcon, 1);
                exitRequested = true;
                break;

            case 25:
                if ((keys & 8) == 8) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    if (selection > 0) {
                        selection--;
                    }
                }
                if ((keys & 0x10) == 16) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    if (selection < 2) {
                        selection++;
                    }
                }
                if ((keys & 1) == 1) {
                    confirmAction();
                }
                break;

            case 26:
                if (transitioning) {
                    break;
                }
                handleScroll(keys);
                if ((keys & 1) == 1 || (keys & 0x40) == 64) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    submitScore(session.score, session.score - session.levelStartScore, elapsedSeconds, session.level, 28);
                }
                if ((keys & 0x20) == 32) {
                    MusicPlayer.getInstance().startPlayer(backIcon, 1);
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
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    urlLink = "";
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
                    if (newUser) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 31;
                    } else {
                        MusicPlayer.getInstance().startPlayer(backIcon, 1);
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
                    MusicPlayer.getInstance().startPlayer(backIcon, 1);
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
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    urlLink = "";
                    if (!requestFailed && errorCode == 0) {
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
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        transitioning = true;
                        transitionStart = gameTime;
                        transitionTarget = 36;
                    } else {
                        MusicPlayer.getInstance().startPlayer(backIcon, 1);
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
                    MusicPlayer.getInstance().startPlayer(backIcon, 1);
                    session = null;
                    transitioning = true;
                    transitionStart = gameTime;
                    transitionTarget = 3;
                }
                break;

            case 50:
                if ((keys & 1) != 1 && (keys & 0x40) != 64) {
                    break;
                }
                scheduleState(51, 0);
                break;

            default:
                break;
        }
    }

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

    private void submitForm() {
        if (transitioning) {
            return;
        }
        switch (screenState) {
            case 8:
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
                    passcode = Integer.parseInt(loginValues[1]);
                } catch (Exception _ex) {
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
                for (int i2 = 0; i2 < activeOptions[0].length; i2++) {
                    if (activeOptions[0][i2].toUpperCase().compareTo(registerValues[0].toUpperCase()) == 0) {
                        countryIndex = i2;
                        break;
                    }
                }
                try {
                    countryCode = Integer.parseInt(registerValues[1]);
                } catch (Exception _ex) {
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
                    registerPasscode = Integer.parseInt(register2Values[1]);
                } catch (Exception _ex) {
                    registerPasscode = -1;
                }
                try {
                    registerAge = Integer.parseInt(register2Values[2]);
                } catch (Exception _ex) {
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
                int j2 = 0;
                if (LEVEL_CHOICE == 1) {
                    j2 = 1;
                }
                for (int l2 = 0; l2 < activeOptions[j2].length; l2++) {
                    if (activeOptions[j2][l2].toUpperCase().compareTo(activeValues[j2].toUpperCase()) == 0) {
                        difficulty = l2;
                        break;
                    }
                }
                if (DIFFICULTY_CHOICE == 1) {
                    try {
                        levelNumber = Integer.parseInt(levelValues[0]);
                    } catch (Exception _ex) {
                        levelNumber = 0;
                    }
                    if (levelNumber >= unlockedLevels[difficulty] + 1) {
                        levelNumber = 0;
                    }
                }
                elapsedSeconds = 0;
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
                for (int i1 = 0; i1 < activeOptions[0].length; i1++) {
                    if (activeOptions[0][i1].toUpperCase().compareTo(rateValues[0].toUpperCase()) == 0) {
                        ratingOverall = i1;
                        break;
                    }
                }
                for (int i1 = 0; i1 < activeOptions[1].length; i1++) {
                    if (activeOptions[1][i1].toUpperCase().compareTo(rateValues[1].toUpperCase()) == 0) {
                        ratingGraphics = i1;
                        break;
                    }
                }
                for (int i1 = 0; i1 < activeOptions[2].length; i1++) {
                    if (activeOptions[2][i1].toUpperCase().compareTo(rateValues[2].toUpperCase()) == 0) {
                        ratingPlayability = i1;
                        break;
                    }
                }
                for (int i1 = 0; i1 < activeOptions[3].length; i1++) {
                    if (activeOptions[3][i1].toUpperCase().compareTo(rateValues[3].toUpperCase()) == 0) {
                        ratingLastability = i1;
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
                    } catch (Exception _ex) {
                        registerAge = 0;
                    }
                    if (registerAge < 16) {
                        registerAge = 16;
                    }
                    if (registerAge > 99) {
                        registerAge = 99;
                    }
                    register2Values[2] = (new StringBuffer()).append("").append(registerAge).toString();
                }
                break;

            case 33: {
                int i2 = 0;
                if (LEVEL_CHOICE == 1) {
                    i2 = 1;
                }
                for (int i1 = 0; i1 < activeOptions[i2].length; i1++) {
                    if (activeOptions[i2][i1].toUpperCase().compareTo(activeValues[i2].toUpperCase()) == 0) {
                        difficulty = i1;
                        break;
                    }
                }
                if (DIFFICULTY_CHOICE == 1) {
                    try {
                        levelNumber = Integer.parseInt(levelValues[0]);
                    } catch (Exception _ex) {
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

    private int clampLow(int i) {
        switch (screenState) {
            case 16:
                if (selection == 2 && i < 16) {
                    i = 16;
                }
                break;
            case 33:
                if (i < 1) {
                    i = unlockedLevels[difficulty];
                    if (i <= 0) {
                        i = 1;
                    }
                }
                break;
            default:
                break;
        }
        return i;
    }

    private int clampHigh(int i) {
        switch (screenState) {
            case 16:
                if (selection == 2 && i > 99) {
                    i = 99;
                }
                break;
            case 33:
                if (i >= unlockedLevels[difficulty] + 1) {
                    i = 1;
                }
                if (i <= 0) {
                    i = 1;
                }
                break;
            default:
                break;
        }
        return i;
    }

    private void openUrl() {
        try {
            ((MIDlet) GameMIDlet.instance).platformRequest(urlLink);
        } catch (Exception _ex) {
        }
    }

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
    private final void handleNameKey(int i) {
        int k = 0;
        if (!nameEditing) {
            return;
        }
        if (nameChars == null) {
            return;
        }
        if (gameTime - (long) nameLastTime > 204L) {
            nameSlot = -1;
        }
        if ((i & 0x100000) == 0x100000) {
            if (GameScreen.typedChar != '\b' && GameScreen.typedChar != '\ufff8') {
                if (GameScreen.typedChar >= ' ' && GameScreen.typedChar <= '\u007f') {
                    nameSlot = -1;
                    if (nameCursor < nameChars.length - 1) {
                        nameCursor++;
                    }
                    nameChars[nameCursor] = Character.toUpperCase(GameScreen.typedChar);
                    nameLastTime = (int) gameTime;
                    return;
                }
            } else {
                i = 0x80000;
            }
        }
        if ((i & 0x20) == 32 || (i & 0x80000) == 0x80000) {
            nameSlot = -1;
            if (nameCursor >= 0) {
                nameChars[nameCursor] = '\0';
                nameCursor--;
                return;
            }
        }
        if (i >= 512 && i <= 0x40000) {
            int j = i / 512;
            for (int i2 = 0; i2 < 10 && (j & 1) == 0; i2++) {
                j >>= 1;
                k++;
            }
            if (k == nameSlot) {
                nameSlotIndex++;
                if (nameSlotIndex >= keypadLetters[nameSlot].length()) {
                    nameSlotIndex = 0;
                }
                nameLastTime = (int) gameTime;
                nameChars[nameCursor] = keypadLetters[nameSlot].charAt(nameSlotIndex);
            } else {
                nameSlotIndex = 0;
                nameSlot = k;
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
        for (int i = 0; i < nameChars.length; i++) {
            if (nameChars[i] == '\0') {
                return new String(nameChars, 0, i);
            }
        }
        return new String(nameChars);
    }

    public final void forwardKey(int i) {
        switch (screenState) {
            case 4:
                if (session != null) {
                    session.keyReleased(i);
                }
                break;
            default:
                break;
        }
    }

    public final boolean isInTouchZone(int i, int j, int k) {
        if (k > scrollLimit) {
            if (j < GameScreen.screenWidth / 2) {
                if (i == 0) {
                    return true;
                }
                return false;
            }
            if (i == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void onPointerPressed(int i, int j) {
        if (isInTouchZone(0, i, j)) {
            onKeyPressed(32);
            return;
        }
        if (isInTouchZone(1, i, j)) {
            onKeyPressed(64);
            return;
        }
        switch (screenState) {
            case 3:
                if (j < scrollLimit) {
                    int k = (j - menuFont.getHeight() - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 2);
                    if (selection == k) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        updateMenu();
                        break;
                    }
                    selection = k;
                }
                break;

            case 4:
                if (session != null) {
                    session.onPointerPressed(i, j);
                }
                break;

            case 5:
                if (j < labelY >> 8) {
                    MusicPlayer.getInstance().startPlayer(okIcon, 1);
                    subMenuIndex++;
                    subMenuIndex %= 3;
                    showHiscores(subMenuIndex);
                    break;
                }
                beginTouch(i, j);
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
                beginTouch(i, j);
                break;

            case 8:
            case 14:
            case 15:
            case 16:
            case 31:
            case 33:
            case 36:
                if (j < scrollLimit && i < rightPos - GameScreen.screenWidth / 32 && !editing) {
                    int k1 = (j - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 4);
                    boolean flag3 = false;
                    if (k1 < 0) {
                        k1 = 0;
                        flag3 = true;
                    }
                    if (k1 >= activeValues.length) {
                        k1 = activeValues.length - 1;
                        flag3 = true;
                    }
                    if (selection == k1 && !flag3) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        activateItem();
                        break;
                    }
                    selection = k1;
                }
                break;

            case 13:
                if (j < scrollLimit) {
                    int l1 = (j + menuFont.getHeight() - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 2);
                    boolean flag1 = false;
                    if (l1 < 0) {
                        l1 = 0;
                        flag1 = true;
                    }
                    if (l1 >= dialogItems.length) {
                        l1 = dialogItems.length - 1;
                        flag1 = true;
                    }
                    if (selection == l1 && !flag1) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        cancelAction();
                        break;
                    }
                    selection = l1;
                }
                break;

            case 25:
                if (j < scrollLimit) {
                    int j1 = (j + menuFont.getHeight() - (bottomPos - topPos) / 2 - topPos + (scrollPos >> 8)) / (menuFont.getHeight() * 2);
                    boolean flag2 = false;
                    if (j1 < 0) {
                        j1 = 0;
                        flag2 = true;
                    }
                    if (j1 >= pauseItems.length) {
                        j1 = pauseItems.length - 1;
                        flag2 = true;
                    }
                    if (selection == j1 && !flag2) {
                        MusicPlayer.getInstance().startPlayer(okIcon, 1);
                        confirmAction();
                        break;
                    }
                    selection = j1;
                }
                break;

            case 50:
                scheduleState(51, 0);
                break;

            default:
                break;
        }
    }

    public final void onPointerReleased(int i, int j) {
        switch (screenState) {
            case 4:
                if (session != null) {
                    session.pointerReleased(i, j);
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
                releaseTouch(i, j);
                break;
            default:
                break;
        }
    }

    public final void onPointerDragged(int i, int j) {
        switch (screenState) {
            case 4:
                if (session != null) {
                    session.onDrag(i, j);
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
                dragScroll(i, j);
                break;
            default:
                break;
        }
    }

    public final void beginTouch(int i, int j) {
        if (j < scrollLimit) {
            touchActive = true;
            touchX = i;
            touchY = j;
            touchScrollStart = scrollTarget;
        }
    }

    public final void releaseTouch(int i, int j) {
        touchActive = false;
    }

    public final void dragScroll(int i, int j) {
        if (touchActive) {
            // Справа от полосы прокрутки направление обратное
            int k = rightPos - GameScreen.screenWidth / 32;
            if (touchX > k) {
                scrollTarget = touchScrollStart - (touchY - j << 8);
            } else {
                scrollTarget = touchScrollStart + (touchY - j << 8);
            }
            int l = (activePanel.getHeight() - scrollViewport << 8) + (menuFont.height * 2 << 8);
            if (l < 0) {
                l = 0;
            }
            if (scrollTarget > l) {
                scrollTarget = l;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }
    }

    // Построение таблицы синусов методом CORDIC
    private void initSineTable() {
        int ai[] = {8192, 4836, 2555, 1297, 651, 325, 162, 81, 40, 20, 10};
        sineTable[0] = 0;
        for (int i = 1; i < 65; i++) {
            int l = i << 8;
            int x;
            int y;
            int angle;
            if (l > 16384) {
                x = 0;
                y = 256;
                angle = 64;
            } else if (l < -16384) {
                x = 0;
                y = -256;
                angle = -16384;
            } else {
                x = 256;
                y = 0;
                angle = 0;
            }
            int j1 = 256;
            for (int k = 0; k <= 10; k++) {
                int k1 = ai[k];
                int l1 = x;
                if (l - angle < 0) {
                    x += fixedMultiply(y, j1);
                    y -= fixedMultiply(l1, j1);
                    angle -= k1;
                } else {
                    x -= fixedMultiply(y, j1);
                    y += fixedMultiply(l1, j1);
                    angle += k1;
                }
                j1 >>= 1;
            }
            sineTable[i] = (short) fixedMultiply(y, shadeLimit);
        }
        for (int j2 = 0; j2 < 64; j2++) {
            sineTable[j2 + 65] = sineTable[63 - j2];
        }
        for (int i2 = 0; i2 < 128; i2++) {
            sineTable[i2 + 128] = (short) -sineTable[i2];
        }
        System.arraycopy(sineTable, 0, sineTable, 256, 64);
    }

    public static final int fixedMultiply(int i, int j) {
        return (int) ((long) i * j >> 8);
    }

    public static final int sine(int i) {
        return sineTable[i & 0xff];
    }

    // Кодирование значения для строки запроса
    private static String encode(String s) {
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
        requestType = 4;
        errorMessage = null;
        errorTitle = null;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = new StringBuffer().append(requestUrl).append("/score.php").toString();
        requestQuery = new StringBuffer().append("VE=1&PI=").append(encode(playerId)).append("&PC=").append(passcode).append("&GI=").append(6)
                .append("&AC=0&GT=").append(seconds).append("&LS=").append(levelPoints).append("&GO=0&LN=").append(level + 1)
                .append("&TS=").append(totalPoints).append("&DI=").append(difficulty).toString();
        requestScreen = nextScreen;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println(new StringBuffer().append("query = ").append(requestUrl).toString());
    }

    /* Отправка итога игры */
    private void submitGameOver(int totalPoints, int seconds, int level) {
        requestType = 3;
        errorMessage = null;
        errorTitle = null;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = new StringBuffer().append(requestUrl).append("/score.php").toString();
        requestQuery = new StringBuffer().append("VE=1&PI=").append(encode(playerId)).append("&PC=").append(passcode).append("&GI=").append(6)
                .append("&AC=0&GT=").append(seconds).append("&LS=0&GO=1&LN=").append(level).append("&TS=").append(totalPoints)
                .append("&DI=").append(difficulty).toString();
        requestScreen = 20;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println(new StringBuffer().append("query = ").append(requestUrl).toString());
    }

    private void submitLogin() {
        requestType = 1;
        errorMessage = null;
        errorTitle = null;
        loginFailed = false;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = new StringBuffer().append(requestUrl).append("/login.php").toString();
        requestQuery = new StringBuffer().append("VE=1&MA=2&MI=0&PI=").append(encode(playerId)).append("&PC=").append(passcode).append("&GI=")
                .append(6).append("&AC=0&TPT=").append(totalScore).append("&AF=").append(affiliateId).toString();
        requestScreen = 19;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println(new StringBuffer().append("query = ").append(requestUrl).toString());
    }

    private void submitFriend() {
        requestType = 2;
        errorMessage = null;
        errorTitle = null;
        loginFailed = false;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = new StringBuffer().append(requestUrl).append("/send2friend.php").toString();
        requestQuery = new StringBuffer().append("VE=1&PI=").append(encode(playerId)).append("&PC=").append(passcode).append("&PN=").append(encode(friendPhone))
                .toString();
        requestScreen = 32;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println(new StringBuffer().append("query = ").append(requestUrl).toString());
    }

    private void submitRating() {
        requestType = 5;
        errorMessage = null;
        errorTitle = null;
        loginFailed = false;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = new StringBuffer().append(requestUrl).append("/rateit.php").toString();
        requestQuery = new StringBuffer().append("VE=1&MA=2&MI=0&PI=").append(encode(playerId)).append("&PC=").append(passcode).append("&GI=")
                .append(6).append("&R1=").append(ratingOverall).append("&R2=").append(ratingGraphics).append("&R3=").append(ratingPlayability).append("&R4=")
                .append(ratingLastability).toString();
        requestScreen = 37;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println(new StringBuffer().append("query = ").append(requestUrl).toString());
    }

    private void submitRegister() {
        requestType = 0;
        errorMessage = null;
        errorTitle = null;
        errorCode = 0;
        requestUrl = "http://www.funworks.example/funworks";
        requestUrl = new StringBuffer().append(requestUrl).append("/reg.php").toString();
        requestQuery = new StringBuffer().append("VE=1&MA=2&MI=0&NA=").append(encode(registerName)).append("&GI=").append(6).append("&AG=")
                .append(registerAge).append("&GE=").append(encode(registerGender)).append("&DI=").append("N6600").append("&PH=").append(encode(registerPhone))
                .append("&PC=").append(registerPasscode).append("&CC=").append(countryCode).append("&AF=").append(affiliateId).toString();
        requestScreen = 18;
        requestDone = false;
        requestFailed = false;
        scheduleState(11, 0);
        requestThread.request(requestUrl, requestQuery, false);
        System.out.println(new StringBuffer().append("query = ").append(requestUrl).toString());
    }

    private void startLogon() {
    }

    public final void onError(Exception e) {
        requestFailed = true;
        requestDone = true;
        if (requestScreen != -1) {
            scheduleState(requestScreen, 0);
        }
    }

    // Разбор ответа сервера
    public final void onData(byte[] data) {
        requestFailed = false;
        requestDone = true;
        urlLink = "";
        switch (requestType) {
            case 0: {
                System.out.println(new StringBuffer().append("Response: ").append(data.length).append(" bytes").toString());
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String s = (String) responseFields.get("ERRORCODE");
                if (s == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(s);
                String s1 = (String) responseFields.get("ERRORMSG");
                if (s1 == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = s1.toUpperCase();
                String s2 = (String) responseFields.get("ERRORTITLE");
                if (s2 == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = s2.toUpperCase();
                boolean changed = false;
                String s3 = (String) responseFields.get("PLAYERID");
                if (s3 != null) {
                    playerId = s3;
                    changed = true;
                }
                String s4 = (String) responseFields.get("PASSCODE");
                if (s4 != null) {
                    passcode = Integer.parseInt(s4);
                    changed = true;
                }
                if (changed) {
                    saveSettings();
                }
                break;
            }
            case 1: {
                System.out.println(new StringBuffer().append("Response: ").append(new String(data)).toString());
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String s = (String) responseFields.get("ERRORCODE");
                if (s == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(s);
                if (errorCode != 0) {
                    loginFailed = true;
                }
                String s1 = (String) responseFields.get("ERRORMSG");
                if (s1 == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = s1.toUpperCase();
                String s2 = (String) responseFields.get("ERRORTITLE");
                if (s2 == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = s2.toUpperCase();
                if ((String) responseFields.get("PLAYSLEFT") != null) {
                }
                String s3 = (String) responseFields.get("URL");
                if (s3 != null) {
                    urlLink = s3;
                }
                break;
            }
            case 2:
            case 5: {
                System.out.println(new StringBuffer().append("Response: ").append(new String(data)).toString());
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String s = (String) responseFields.get("ERRORCODE");
                if (s == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(s);
                if (errorCode != 0) {
                    loginFailed = true;
                }
                String s1 = (String) responseFields.get("ERRORMSG");
                if (s1 == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = s1.toUpperCase();
                String s2 = (String) responseFields.get("ERRORTITLE");
                if (s2 == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = s2.toUpperCase();
                String s3 = (String) responseFields.get("URL");
                if (s3 != null) {
                    urlLink = s3;
                }
                break;
            }
            case 3: {
                System.out.println(new StringBuffer().append("Response: ").append(new String(data)).toString());
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String s = (String) responseFields.get("ERRORCODE");
                if (s == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(s);
                String s1 = (String) responseFields.get("ERRORMSG");
                if (s1 == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = s1.toUpperCase();
                String s2 = (String) responseFields.get("ERRORTITLE");
                if (s2 == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = s2.toUpperCase();
                String s3 = (String) responseFields.get("URL");
                if (s3 != null) {
                    urlLink = s3;
                }
                break;
            }
            case 4: {
                System.out.println(new StringBuffer().append("Response: ").append(new String(data)).toString());
                if (!parseResponse(data)) {
                    requestFailed = true;
                    break;
                }
                String s = (String) responseFields.get("ERRORCODE");
                if (s == null) {
                    requestFailed = true;
                    break;
                }
                errorCode = Integer.parseInt(s);
                String s1 = (String) responseFields.get("ERRORMSG");
                if (s1 == null) {
                    requestFailed = true;
                    break;
                }
                errorMessage = s1.toUpperCase();
                String s2 = (String) responseFields.get("ERRORTITLE");
                if (s2 == null) {
                    requestFailed = true;
                    break;
                }
                errorTitle = s2.toUpperCase();
                String s3 = (String) responseFields.get("LEVEL");
                if (s3 == null) {
                    requestFailed = true;
                    break;
                }
                levelCode = s3;
                String s4 = (String) responseFields.get("URL");
                if (s4 != null) {
                    urlLink = s4;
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
        responseFields = new Hashtable();
        advertImage = null;
        int i = 0;
        int mode = 0;
        String key = "";
        String value = "";
        while (i < data.length) {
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
                    key = new StringBuffer().append(key).append(c).toString();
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
                    value = new StringBuffer().append(value).append(c).toString();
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
            String s = new String("");
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream("/af.dat");
            for (int b = in.read(); b >= 0; b = in.read()) {
                char c = (char) b;
                if (line < 0) {
                    s = new StringBuffer().append(s).append(c).toString();
                } else if (c == '\n') {
                    if (--line < 0) {
                        break;
                    }
                } else if (line == 0 && c != '\r') {
                    s = new StringBuffer().append(s).append(c).toString();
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
        exitRequested = false;
        selection = 0;
        /* Инициализировать таблицу синусов */
        initSineTable();
        /* Загрузить настройки */
        loadSettings();
        panelTargetY = GameScreen.screenHeight << 8;
        panelY = panelTargetY;
        labelY = 0;
        labelTargetY = labelY;
        urlLink = "";
        registerPhone = "";
        registerGender = "M";
        registerName = "";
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
    private int resumeState;
    private boolean transitioning;
    private long transitionStart = 0L;
    private int transitionTarget;
    private boolean exitRequested = false;

    /* Время */
    public static long lastTime;    /* Предыдущий кадр. */
    public static long currentTime; /* Текущий кадр. */
    public static int prevDelta;
    public static int frameDelta;
    private static long gameTime; /* время игры */
    private static long levelStartTime; /* Начало уровня */

    /* Графика */
    PackedTextRenderer logo;
    PackedTextRenderer games;
    PackedTextRenderer arialBlack;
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
    private int nameLastTime;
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
    private int firstRun;
    private int unlockedLevels[];
    private int difficulty;
    private int soundOn;

    /* Обмен с сервером */
    private boolean requestFailed;
    private boolean requestDone;
    private String requestUrl;
    private String requestQuery;
    private RequestThread requestThread;
    private int requestScreen;
    private int requestType;
    int returnState;

    private PuzzleGame session;  /* Текущая сессия. */
    private int elapsedSeconds;
    private int lastScore;
    private int lastLevel;
    private int scores[][];
    private int splashFrames;

    private String menuItems[] = {"PLAY", "HISCORES", "SHARE", "RATE IT",
        "SETTINGS", "HELP", "ABOUT", "EXIT"
    };
    private String pauseItems[] = {"CONTINUE", "HELP", "EXIT"};
    private String dialogItems[] = {"EXISTING USER?", "NEW USER?"};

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
    int scrollViewport;
    String newHiscoreText = "YOU HAVE A NEW HISCORE ^^DO YOU WANT TO UPLOAD THE HISCORE AND COMPETE FOR PRICES? ^^ON WWW.FUNWORKS.EXAMPLE YOU CAN CHECK FOR THE CURRENT GLOBAL HISCORES";
    String shareYesText = "YOU CAN NOTIFY YOUR FRIEND ABOUT THIS AND THE OTHER FREE GAMES OF FUNWORKS. ^^FOR THIS WE'LL NEED THE MOBILE PHONE NR OF YOUR FRIEND AND WE'LL SEND HIM/HER AN INVITATION AND DOWNLOADLINK FROM YOU.";
    String shareNoText = "YOU CAN NOTIFY YOUR FRIEND ABOUT THIS AND THE OTHER FREE GAMES OF FUNWORKS. ^^HOWEVER, FOR THIS FUNCTIONALITY TO WORK YOU FIRST NEED TO BE LOGGED ON.";
    String rateYesText = "HELP US IMPROVE OUR GAMES BY TELLING US WHICH THINGS YOU LIKE AND DISLIKE! ^^SELECT YOUR RATINGS FOR THE VARIOUS PARTS OF THE GAME.";
    String rateNoText = "HELP US IMPROVE OUR GAMES BY TELLING US WHICH THINGS YOU LIKE AND DISLIKE! ^^HOWEVER, FOR THIS FUNCTIONALITY TO WORK YOU FIRST NEED TO BE LOGGED ON.";
    TextBlock activePanel;
    int scrollSmoothed;
    int scrollTarget;

    /* Касания */
    private boolean touchActive;
    private int touchScrollStart;
    private int touchX;
    private int touchY;

    int scrollLimit;
    int scrollPos;
    String levelCode;
    int subMenuIndex;
    boolean editing;
    int errorCode; /* Код ошибки. */
    String errorMessage;
    String errorTitle;
    String urlLink;
    private Hashtable responseFields;
    SpriteImage advertImage;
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
    int panelTargetY;
    int panelY;
    String titleText;
    int labelTargetY;
    int labelY;

    /* Границы панели */
    int leftPos;
    int topPos;
    int rightPos;
    int bottomPos;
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
    int countryCodes[] = {
        0, 1, 32, 86, 33, 49, 39, 81, 31, 34, 44
    };

    /* Текущая форма */
    String activeLabels[];
    String activeValues[];
    String activeHints[];
    String activeOptions[][];
    int activeKinds[];
    int activeFlags[];
    int activeMaxLengths[];
    int activeMins[];

    /* Форма входа */
    String loginLabels[] = {
        "LOGIN ID:", "PINCODE:"
    };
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
    int loginMins[] = {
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
    int friendMins[] = {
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
    int levelMins[] = {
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
    int levelOnlyMins[] = {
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
    int singleDifficultyMins[] = {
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
    int registerMins[] = {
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
    int register2Flags[] = {
        0, 0, 1
    };
    int register2MaxLengths[] = {
        10, 4, 2
    };
    int register2Mins[] = {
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
    int soundMins[] = {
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
    int rateMins[] = {
        -1, -1, -1, -1
    };

    /* Сайт и партнёр */
    private int affiliateId;
    private String websiteText;
    private String wapText;
    private Object okIcon;
    private Object backIcon;
}
