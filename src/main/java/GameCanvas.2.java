import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public Panel firstMenu;
    public Panel choiceBox;
    GameMain gameMain;
    GameScene scene;
    Thread thread;
    int phase;
    int cursor;
    boolean ready;
    Font font;
    Image[] images2;
    int choice;
    boolean blinking;
    boolean autoplay;
    int cgIndex;
    GuideHelper guide;
    static boolean dialogOpen;
    boolean busy2;
    int cursorIndex;
    DialogueBox dialog;
    int frameCounter;
    HelpPage helpPage;
    Image strImage;
    int cgStep;
    String[] lines;
    String menuTitle;
    int lineIndex;
    Image backgroundImage;
    Image foregroundImage;
    Image[] frames;
    int cgVariant;
    int favor;
    boolean[] cgUnlocked;
    boolean choosing;
    int choiceType;
    int choiceCount;
    String[] choices;
    int choiceIndex;
    int keyRepeat;
    boolean skipNext;
    boolean paused;
    static StringBuffer inputBuffer;
    static int charIndex;
    static int inputPos;
    boolean cursorOn;
    boolean canType;
    int cursorCount;

    public final void keyPressed(int key) {
        // Math.abs folds negative device key codes into small positives, so -1 and 1 reach the
        // same case. Each case lists a numeric key ('2' is 50) beside a direction code.
        // Throughout, 2/4 and codes 1/3 move back, 8/6 and codes 2/4 move forward, 5 and code 5
        // (plus 6 in some phases) confirm, and code 7 closes or goes back.
        int k = Math.abs(key);
        // Every key is ignored while a DialogueBox is showing. Each branch below that opens one
        // also sets frameCounter, and that value is the only thing that differs between them, so
        // keep each pair together.
        if (dialog != null)
            return;
        switch (phase) {
            case 1:
                switch (k) {
                    case 50: // '2'
                    case 1: // '\001'
                    case 52: // '4'
                    case 3: // '\003'
                        // A two-entry menu wrapping between 0 and 1.
                        if (choice > 0)
                            choice--;
                        else
                            choice = 1;
                        break;

                    case 56: // '8'
                    case 2: // '\002'
                    case 54: // '6'
                    case 4: // '\004'
                        if (choice < 1)
                            choice++;
                        else
                            choice = 0;
                        break;

                    case 53: // '5'
                    case 5: // '\005'
                    case 6: // '\006'
                        // Choice 0 enters phase 2 with autoplay on, choice 1 with it off. Both
                        // reset choice, blinking and cursor.
                        if (choice == 0) {
                            autoplay = true;
                            phase = 2;
                            loadStateImages();
                            choice = 0;
                            blinking = false;
                            cursor = 0;
                            return;
                        }
                        if (choice == 1) {
                            autoplay = false;
                            phase = 2;
                            loadStateImages();
                            choice = 0;
                            blinking = false;
                            cursor = 0;
                            return;
                        }
                        break;
                }
                break;

            case 2: // '\002'
                switch (k) {
                    case 50: // '2'
                    case 1: // '\001'
                    case 52: // '4'
                    case 3: // '\003'
                        // The title menu has entries 0 to 6 and wraps at both ends. cgIndex is
                        // shared with the in-game menu (0 to 3) and the gallery (0 to 7), and the
                        // exits from those set it back.
                        if (cgIndex != 0)
                            cgIndex--;
                        else
                            cgIndex = 6;
                        break;

                    case 56: // '8'
                    case 2: // '\002'
                    case 54: // '6'
                    case 4: // '\004'
                        if (cgIndex != 6)
                            cgIndex++;
                        else
                            cgIndex = 0;
                        break;

                    case 53: // '5'
                    case 5: // '\005'
                    case 6: // '\006'
                        switch (cgIndex) {
                            case 5: // '\005'
                                cursor = 0;
                                phase = 9;
                                loadStateImages();
                                helpPage = new HelpPage();
                                helpPage.setText("=遊戲名稱=\n真夏月之館\n=遊戲版本= \nV1.0\n\n=公司資訊=\n範例工作室(ExampleSoft)\n客服專線：\n00-0000-0000\n客服時間：\nAM10:00~PM:6:00(非假日)\nWEB&WAP： www.examplesoft.example\n", font, 200, 290, 20, 40, 9, 12, "\n");
                                break;

                            case 4: // '\004'
                                cursor = 0;
                                phase = 9;
                                loadStateImages();
                                helpPage = new HelpPage();
                                helpPage.setText("遊戲幫助：\n按鍵設置：\n問答模式：\n方向鍵上：光標向上移動\n方向鍵下：光標向下移動\n確認鍵：\t確認選擇，答題\n遊戲模式：\n數字鍵2/方向鍵上：角色向上移動\n數字鍵8/方向鍵下：角色向下移動\n數字鍵4/方向鍵左：角色向左移動\n數字鍵6/方向鍵右：角色向右移動\n數位鍵5/確認鍵：確認選擇\n左功能鍵：調出系統功能表/確認選擇\n操作說明：\n遊戲分為2個模式第一個模式為戀愛模式，玩家只要回答女孩的問題即可過關。對話模式結束後為尋寶模式，尋寶模式中，玩家可以在各個已開放的房間中遊蕩，沒有開放的房間等待劇情延續，取得該房間的鑰匙即可進入。在房間中尋找相關的線索和劇情物品，收集到足夠的劇情物品即可過關。若角色未在規定時間內找到任務物品，則遊戲失敗。\n", font, 200, 290, 20, 40, 9, 12, "\n");
                                break;

                            case 3: // '\003'
                                phase = 10;
                                loadStateImages();
                                break;

                            case 6: // '\006'
                                gameMain.exitGame();
                                break;

                            case 2: // '\002'
                                // Entry 2 toggles autoplay. Turning it on starts track 0 and
                                // turning it off stops guide; the return only skips the break.
                                autoplay = !autoplay;
                                if (autoplay) {
                                    playMusicTrack(0);
                                    return;
                                }
                                guide.stop();
                                break;

                            case 1: // '\001'
                                Checker checker = new Checker(this);
                                // State is applied and a dialog opened only when check passes.
                                // Otherwise the key has no effect.
                                if (checker.check()) {
                                    checker.apply();
                                    cursor = 0;
                                    dialog = new DialogueBox(randomInt(6));
                                    frameCounter = 400;
                                }
                                break;

                            case 0: // '\0'
                                cursor = 0;
                                dialog = new DialogueBox(randomInt(6));
                                frameCounter = 0;
                                break;
                        }
                        break;
                }
                break;

            case 3: // '\003'
                // While the menu is open, a choice is pending or busy2 is set, keys never reach
                // the line-advance code below. With only busy2 set they do nothing here.
                if (dialogOpen || busy2 || choosing) {
                    if (choosing) {
                        switch (k) {
                            case 50: // '2'
                            case 1: // '\001'
                            case 52: // '4'
                            case 3: // '\003'
                                // Wraps over choiceCount options; with 3 options, moving back from
                                // 0 goes to 2. Each move resets keyRepeat.
                                if (choiceIndex != 0)
                                    choiceIndex--;
                                else
                                    choiceIndex = choiceCount - 1;
                                keyRepeat = 0;
                                break;

                            case 56: // '8'
                            case 2: // '\002'
                            case 54: // '6'
                            case 4: // '\004'
                                if (choiceIndex != choiceCount - 1)
                                    choiceIndex++;
                                else
                                    choiceIndex = 0;
                                keyRepeat = 0;
                                break;

                            case 53: // '5'
                            case 5: // '\005'
                                switch (choiceType) {
                                    case 1: // '\001'
                                        // Type 1 leaves favor alone. It records cgVariant, which
                                        // later drives the jumps and rejoin for cgStep 1, 5, 8,
                                        // 11, 14 and 19.
                                        cgVariant = choiceIndex;
                                        lineIndex += cgVariant + 1;
                                        break;

                                    // Types 2 to 9 add at most one favor per choice. Types 3 and 4
                                    // reward options 0 and 2; the others reward options 1 and 2.
                                    case 2: // '\002'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 3: // '\003'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 0 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 4: // '\004'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 0 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 5: // '\005'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 6: // '\006'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 7: // '\007'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 8: // '\b'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;

                                    case 9: // '\t'
                                        lineIndex += choiceIndex + 1;
                                        if (choiceIndex == 1 || choiceIndex == 2)
                                            favor++;
                                        break;
                                }
                                System.out.println("Favor = " + favor);
                                // After a choice the reply line is prepared exactly like a normal
                                // advance. The choice list is cleared, but choiceIndex is kept for
                                // the paused rejoin.
                                lines[lineIndex] = parseDialogue(lines[lineIndex]);
                                inputBuffer.delete(0, inputBuffer.length());
                                charIndex = 0;
                                inputPos = 0;
                                canType = true;
                                cursorOn = false;
                                cursorCount = 1;
                                choosing = false;
                                choiceType = 0;
                                choiceCount = 0;
                                choices = null;
                                keyRepeat = 0;
                                skipNext = true;
                                break;
                        }
                    } else if (dialogOpen)
                        if (helpPage == null) {
                            switch (k) {
                                case 50: // '2'
                                case 1: // '\001'
                                case 52: // '4'
                                case 3: // '\003'
                                    // The in-game menu has four entries, 0 to 3, wrapping at both
                                    // ends.
                                    cgIndex--;
                                    if (cgIndex == -1)
                                        cgIndex = 3;
                                    break;

                                case 56: // '8'
                                case 2: // '\002'
                                case 54: // '6'
                                case 4: // '\004'
                                    cgIndex++;
                                    if (cgIndex == 4)
                                        cgIndex = 0;
                                    break;

                                case 53: // '5'
                                case 5: // '\005'
                                    // Entry 0 and key 7 close the menu, reset cgIndex to 0 and
                                    // release the menu images.
                                    if (cgIndex == 0) {
                                        cgIndex = 0;
                                        dialogOpen = false;
                                        releaseMcImages();
                                    } else if (cgIndex == 1) {
                                        autoplay = !autoplay;
                                        if (autoplay) {
                                            playMusicTrack(1);
                                            return;
                                        }
                                        guide.stop();
                                    } else if (cgIndex == 2) {
                                        // Entry 2 opens help inside the menu. While helpPage is
                                        // non-null, keys page through it until key 7 clears
                                        // helpPage and strImage.
                                        strImage = GameCanvas.loadImage("/title/str.png");
                                        helpPage = new HelpPage();
                                        helpPage.setText("遊戲幫助：\n按鍵設置：\n問答模式：\n方向鍵上：光標向上移動\n方向鍵下：光標向下移動\n確認鍵：\t確認選擇，答題\n遊戲模式：\n數字鍵2/方向鍵上：角色向上移動\n數字鍵8/方向鍵下：角色向下移動\n數字鍵4/方向鍵左：角色向左移動\n數字鍵6/方向鍵右：角色向右移動\n數位鍵5/確認鍵：確認選擇\n左功能鍵：調出系統功能表/確認選擇\n操作說明：\n遊戲分為2個模式第一個模式為戀愛模式，玩家只要回答女孩的問題即可過關。對話模式結束後為尋寶模式，尋寶模式中，玩家可以在各個已開放的房間中遊蕩，沒有開放的房間等待劇情延續，取得該房間的鑰匙即可進入。在房間中尋找相關的線索和劇情物品，收集到足夠的劇情物品即可過關。若角色未在規定時間內找到任務物品，則遊戲失敗。\n", font, 200, 290, 20, 40, 9, 12, "\n");
                                    } else if (cgIndex == 3) {
                                        // Entry 3 closes the menu and returns to the title phase.
                                        cgIndex = 0;
                                        phase = 2;
                                        loadStateImages();
                                        cgIndex = 0;
                                        dialogOpen = false;
                                        releaseMcImages();
                                    }
                                    break;

                                case 7: // '\007'
                                    cgIndex = 0;
                                    dialogOpen = false;
                                    releaseMcImages();
                                    break;
                            }
                        } else {
                            switch (k) {
                                case 50: // '2'
                                case 1: // '\001'
                                case 52: // '4'
                                case 3: // '\003'
                                    // Pages are 1-based and wrap between 1 and pageCount.
                                    helpPage.page--;
                                    if (helpPage.page == 0)
                                        helpPage.page = helpPage.pageCount;
                                    helpPage.showPage(helpPage.page);
                                    break;

                                case 56: // '8'
                                case 2: // '\002'
                                case 54: // '6'
                                case 4: // '\004'
                                    helpPage.page++;
                                    if (helpPage.page == helpPage.pageCount + 1)
                                        helpPage.page = 1;
                                    helpPage.showPage(helpPage.page);
                                    break;

                                case 7: // '\007'
                                    helpPage = null;
                                    strImage = null;
                                    System.gc();
                                    break;
                            }
                        }
                    break;
                }
                switch (k) {
                    case 53: // '5'
                    case 5: // '\005'
                        // Confirm advances only once the whole line is revealed (charIndex equals
                        // its length). Before that it flips canType and cursorOn. On the last line
                        // there is nothing to advance to, so the script ends in a DialogueBox
                        // chosen by cgStep.
                        if (charIndex == lines[lineIndex].length()) {
                            if (lineIndex < lines.length - 1) {
                                // The finished line's title and images are dropped and a
                                // collection is requested before moving on, so they are not held
                                // alongside the next line's.
                                menuTitle = null;
                                backgroundImage = null;
                                foregroundImage = null;
                                frames = null;
                                System.gc();
                                // skipNext is tested before paused, and either one replaces the
                                // normal one-line advance. The branch jumps below run only on a
                                // plain advance.
                                if (!skipNext && !paused) {
                                    lineIndex++;
                                    // certain lines jump to the branch picked in the last choice
                                    if (cgStep == 5) {
                                        if (lineIndex == 2 || lineIndex == 9) {
                                            // The net effect lands on the reached line plus
                                            // cgVariant. For example, reaching 9 with cgVariant 2
                                            // gives 11, then paused adds 4 - 2 and rejoins at 13.
                                            lineIndex--;
                                            lineIndex += cgVariant + 1;
                                            paused = true;
                                        }
                                    } else if (cgStep == 8) {
                                        if (lineIndex == 9) {
                                            lineIndex--;
                                            lineIndex += cgVariant + 1;
                                            paused = true;
                                        }
                                    } else if (cgStep == 11) {
                                        if (lineIndex == 12) {
                                            lineIndex--;
                                            lineIndex += cgVariant + 1;
                                            paused = true;
                                        }
                                    } else if (cgStep == 14) {
                                        if (lineIndex == 10) {
                                            lineIndex--;
                                            lineIndex += cgVariant + 1;
                                            paused = true;
                                        }
                                    } else if (cgStep == 19) {
                                        if (lineIndex == 2 || lineIndex == 15 || lineIndex == 33) {
                                            lineIndex--;
                                            lineIndex += cgVariant + 1;
                                            paused = true;
                                        }
                                    }
                                } else if (skipNext) {
                                    // A confirmed choice sets skipNext, so this advance jumps 4
                                    // lines past the chosen reply and sets paused. With the choice
                                    // at line L and option c picked, the reply is L+c+1 and this
                                    // lands on L+c+5.
                                    lineIndex += 4;
                                    skipNext = false;
                                    paused = true;
                                } else if (paused) {
                                    // Rejoins the shared script after a branch. For cgStep 6, 9,
                                    // 12, 15 or 18 the step is 4 - choiceIndex, so every option
                                    // reaches L+9 (c=0 goes L+5 to L+9, c=2 goes L+7 to L+9). The
                                    // first group uses cgVariant instead, matching the jumps
                                    // above. Other steps only clear paused and leave lineIndex as
                                    // it is.
                                    if (cgStep == 1 || cgStep == 5 || cgStep == 8 || cgStep == 11 || cgStep == 14 || cgStep == 19)
                                        lineIndex += 4 - cgVariant;
                                    else
                                    if (cgStep == 6 || cgStep == 9 || cgStep == 12 || cgStep == 15 || cgStep == 18)
                                        lineIndex += 4 - choiceIndex;
                                    // choiceIndex still holds the last confirmed option until this
                                    // reset, which the rejoin above depends on.
                                    choiceIndex = 0;
                                    paused = false;
                                }
                                // The new line is parsed and stored back, and the reveal state is
                                // reset so typing restarts from its first character. The same
                                // reset follows a confirmed choice.
                                lines[lineIndex] = parseDialogue(lines[lineIndex]);
                                inputBuffer.delete(0, inputBuffer.length());
                                charIndex = 0;
                                inputPos = 0;
                                canType = true;
                                cursorOn = false;
                                cursorCount = 1;
                            } else {
                                switch (cgStep) {
                                    case 0: // '\0'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 50;
                                        break;

                                    case 1: // '\001'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 2;
                                        break;

                                    case 2: // '\002'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 3;
                                        break;

                                    case 3: // '\003'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 4;
                                        break;

                                    case 4: // '\004'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 5;
                                        break;

                                    case 5: // '\005'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 51;
                                        break;

                                    case 6: // '\006'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 7;
                                        break;

                                    case 7: // '\007'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 300;
                                        break;

                                    case 8: // '\b'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 52;
                                        break;

                                    case 9: // '\t'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 200;
                                        break;

                                    case 10: // '\n'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 300;
                                        break;

                                    case 11: // '\013'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 53;
                                        break;

                                    case 12: // '\f'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 13;
                                        break;

                                    case 13: // '\r'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 300;
                                        break;

                                    case 14: // '\016'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 54;
                                        break;

                                    case 15: // '\017'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 16;
                                        break;

                                    case 16: // '\020'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 300;
                                        break;

                                    case 17: // '\021'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 55;
                                        break;

                                    case 18: // '\022'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 19;
                                        break;

                                    case 19: // '\023'
                                        dialog = new DialogueBox(randomInt(6));
                                        // Only a favor of exactly 5 leads to 20. Any other value,
                                        // higher ones included, gives 350.
                                        if (favor == 5)
                                            frameCounter = 20;
                                        else
                                            frameCounter = 350;
                                        break;

                                    case 20: // '\024'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 300;
                                        break;

                                    case 100: // 'd'
                                    case 101: // 'e'
                                    case 102: // 'f'
                                    case 103: // 'g'
                                    case 104: // 'h'
                                    case 105: // 'i'
                                        dialog = new DialogueBox(randomInt(6));
                                        frameCounter = 30;
                                        break;
                                }
                            }
                        } else if (canType) {
                            canType = false;
                            cursorOn = true;
                        } else {
                            canType = true;
                            cursorOn = false;
                        }
                        break;

                    case 7: // '\007'
                        // Key 7 is ignored at these frameCounter values. Otherwise it sets busy2
                        // with cursorIndex at 0, which blocks line advancing from then on.
                        if (frameCounter == 100 || frameCounter == 101 || frameCounter == 102 || frameCounter == 104 || frameCounter == 105 || frameCounter == 106)
                            break;
                        busy2 = true;
                        cursorIndex = 0;
                        break;

                    // Menu images are loaded before the menu opens. Every path that closes it
                    // calls releaseMcImages.
                    case 6: // '\006'
                        loadMcImages();
                        dialogOpen = true;
                        break;
                }
                break;

            case 5: // '\005'
                if (dialog == null)
                    scene.handleKey(k);
                break;

            case 7: // '\007'
                if (k == 7) {
                    // In phase 7 only key 7 acts. cgStep 20 picks 350, anything else 200.
                    if (cgStep == 20) {
                        dialog = new DialogueBox(randomInt(6));
                        frameCounter = 350;
                    } else {
                        dialog = new DialogueBox(randomInt(6));
                        frameCounter = 200;
                    }
                }
                break;

            // In phase 8 any key, not just confirm, opens a dialog.
            case 8: // '\b'
                dialog = new DialogueBox(randomInt(6));
                frameCounter = 30;
                break;

            case 9: // '\t'
                switch (k) {
                    case 50: // '2'
                    case 1: // '\001'
                    case 52: // '4'
                    case 3: // '\003'
                        helpPage.page--;
                        if (helpPage.page == 0)
                            helpPage.page = helpPage.pageCount;
                        helpPage.showPage(helpPage.page);
                        break;

                    case 56: // '8'
                    case 2: // '\002'
                    case 54: // '6'
                    case 4: // '\004'
                        helpPage.page++;
                        if (helpPage.page == helpPage.pageCount + 1)
                            helpPage.page = 1;
                        helpPage.showPage(helpPage.page);
                        break;

                    case 7: // '\007'
                        phase = 2;
                        loadStateImages();
                        break;
                }
                break;

            case 10: // '\n'
                switch (k) {
                    case 52: // '4'
                    case 3: // '\003'
                        // Finds the first unlocked picture. If the cursor is already on it, this
                        // wraps to the last unlocked one; otherwise it moves to the nearest
                        // unlocked one before the cursor. With nothing unlocked cgIndex stays put,
                        // but images are still reloaded.
                        int num = 0;
                        for (int idx = 0; idx < 8; idx++)
                            if (cgUnlocked[idx]) {
                                num = idx;
                                break;
                            }

                        if (cgIndex != num) {
                            for (int i = cgIndex - 1; i > -1; i--) {
                                if (!cgUnlocked[i])
                                    continue;
                                cgIndex = i;
                                break;
                            }

                        } else {
                            for (int i = 7; i > -1; i--) {
                                if (!cgUnlocked[i])
                                    continue;
                                cgIndex = i;
                                break;
                            }

                        }
                        loadCgImages();
                        break;

                    case 54: // '6'
                    case 4: // '\004'
                        int num2 = 0;
                        // Mirror of the left move: from the last unlocked picture it wraps to the
                        // first.
                        for (int idx = 7; idx > -1; idx--)
                            if (cgUnlocked[idx]) {
                                num2 = idx;
                                break;
                            }

                        if (cgIndex != num2) {
                            for (int j = cgIndex + 1; j < 8; j++) {
                                if (!cgUnlocked[j])
                                    continue;
                                cgIndex = j;
                                System.out.println("num == " + j);
                                break;
                            }

                        } else {
                            for (int j = 0; j < 8; j++) {
                                if (!cgUnlocked[j])
                                    continue;
                                cgIndex = j;
                                System.out.println("num == " + j);
                                break;
                            }

                        }
                        loadCgImages();
                        break;

                    case 7: // '\007'
                        // Leaving the gallery puts the title cursor on entry 3, the one that opens
                        // it.
                        cgIndex = 3;
                        phase = 2;
                        loadStateImages();
                        break;
                }
                break;

            // Phase 4 and unknown phases ignore all input.
            case 4: // '\004'
            default:
                return;

            case 6: // '\006'
                switch (k) {
                    case 53: // '5'
                    case 5: // '\005'
                        // Confirm acts only at these cgStep values; at others it does nothing.
                        if (cgStep == 7) {
                            dialog = new DialogueBox(randomInt(6));
                            frameCounter = 8;
                        } else if (cgStep == 9) {
                            dialog = new DialogueBox(randomInt(6));
                            frameCounter = 10;
                        } else if (cgStep == 10) {
                            dialog = new DialogueBox(randomInt(6));
                            frameCounter = 11;
                        } else if (cgStep == 13) {
                            dialog = new DialogueBox(randomInt(6));
                            frameCounter = 14;
                        } else if (cgStep == 16) {
                            dialog = new DialogueBox(randomInt(6));
                            frameCounter = 17;
                        }
                        break;
                }
                break;
        }
    }

}
