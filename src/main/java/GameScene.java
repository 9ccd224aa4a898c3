import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

//manages game scenes
public final class GameScene {
    public GameCanvas game;
    private DialogBox dialog;
    Image[] roleImages;
    Camera actor;
    /**
     * frame is the walking direction (0 up, 1 down, 2 left, 3 right) or 4 when standing; advance()
     * relies on these values.
     */
    int frame, posX, posY, boxWidth, scrollY;
    Image[] popupImages;
    int[][] anchors;
    Image[] spriteImages;
    int[][] spritePositions;
    Actor[] sprites;
    boolean messageShown;
    Image background2;
    String[] messages;
    /**
     * Length differs per stage (2, 3 or 4 entries); onKey reads flags[1] in stage 50, flags[3] in
     * stage 52 and flags[0] in stage 55, so those stages need at least that many entries.
     */
    int[] flags;
    Image[] digitImages;
    int minutes, counter, delay;
    public int mapHeight, eventId, dataSize;
    public byte[] overlayBytes;
    public int[][] collisionMap;
    Image background;
    int scene;
    static {
        // Runs once, when the class is first loaded, before any scene is built.
        new ImageCache(140);
    }

    public GameScene(GameCanvas game) {
        this.game = game;
    }

    /**
     * Resets the counters and loads the shared images and the player, then fills the per-stage
     * data for frameCounter 50 to 55. Any other value leaves the stage fields as they were.
     */
    public final void loadStage() {
        minutes = 5;
        counter = 0;
        delay = 0;
        // Twelve images, /map/t0.png to /map/t11.png.
        digitImages = new Image[12];
        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = GameCanvas.loadImage("/map/t" + String.valueOf(i) + ".png");

        }
        this.background2 = GameCanvas.loadImage("/dia/r_back.png");
        // Must run before the stage branches, because each of them calls actor.setAnimation.
        loadActors();

        if (this.game.frameCounter == 50) {
            this.flags = new int[]{0, 0};
            loadMap(1);
            this.actor.setAnimation(2, 0);
            // 4 means standing, matching the standing animation chosen just above.
            this.frame = 4;
            this.posX = 232;
            this.posY = 368;
            this.boxWidth = 112;
            this.scrollY = 76;
            this.popupImages = new Image[1];
            this.popupImages[0] = GameCanvas.loadImage("/role/role2.png");
            this.anchors = new int[][]{{360, 180}};
            this.spriteImages = new Image[5];
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.spriteImages[i] = GameCanvas.loadImage("/sp/dt" + String.valueOf(i) + ".png");
            }
            this.spritePositions = new int[][]{{162, 205}, {107, 262}, {282, 262}, {181, 286}, {84, 158}};
            // Actor slots are 0 for the player, 1 for the popup role and 2 onward for each sprite
            // image, so the length is 2 + spriteImages.length (here 2 + 5 = 7). The third argument
            // is each one's y coordinate.
            this.sprites = new Actor[7];
            this.sprites[0] = new Actor(0, 0, this.posY);
            this.sprites[1] = new Actor(1, 1, this.anchors[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.frameCounter == 51) {
            this.flags = new int[]{0, 0, 0};
            loadMap(3);
            this.actor.setAnimation(2, 0);
            this.frame = 4;
            this.posX = 112;
            this.posY = 288;
            this.boxWidth = 0;
            this.scrollY = 0;
            this.popupImages = new Image[1];
            this.popupImages[0] = GameCanvas.loadImage("/role/role2.png");
            this.anchors = new int[][]{{100, 200}};
            this.spriteImages = new Image[4];
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.spriteImages[i] = GameCanvas.loadImage("/sp/ck" + String.valueOf(i) + ".png");
            }
            this.spritePositions = new int[][]{{14, 175}, {9, 231}, {178, 210}, {155, 268}};
            this.sprites = new Actor[6];
            this.sprites[0] = new Actor(0, 0, this.posY);
            this.sprites[1] = new Actor(1, 1, this.anchors[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.frameCounter == 52) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(13);
            this.actor.setAnimation(4, 0);
            this.frame = 4;
            this.posX = 216;
            this.posY = 164;
            this.boxWidth = 0;
            this.scrollY = 0;
            this.popupImages = new Image[1];
            this.popupImages[0] = GameCanvas.loadImage("/role/role1.png");
            this.anchors = new int[][]{{84, 172}};
            this.spriteImages = new Image[2];
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.spriteImages[i] = GameCanvas.loadImage("/sp/cf" + String.valueOf(i) + ".png");
            }
            this.spritePositions = new int[][]{{13, 261}, {180, 246}};
            this.sprites = new Actor[4];
            this.sprites[0] = new Actor(0, 0, this.posY);
            this.sprites[1] = new Actor(1, 1, this.anchors[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.frameCounter == 53) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(14);
            this.actor.setAnimation(2, 0);
            this.frame = 4;
            this.posX = 96;
            this.posY = 288;
            this.boxWidth = 0;
            this.scrollY = 0;
            this.popupImages = new Image[1];
            this.popupImages[0] = GameCanvas.loadImage("/role/role0.png");
            this.anchors = new int[][]{{180, 64}};
            // This stage has no sprite images, so only the player and the popup actor are created;
            // spriteImages and spritePositions are not reassigned here.
            this.sprites = new Actor[2];
            this.sprites[0] = new Actor(0, 0, this.posY);
            this.sprites[1] = new Actor(1, 1, this.anchors[0][1]);
            return;
        }
        if (this.game.frameCounter == 54) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(15);
            this.actor.setAnimation(6, 0);
            this.frame = 4;
            this.posX = 8;
            this.posY = 164;
            this.boxWidth = 0;
            this.scrollY = 0;
            this.popupImages = new Image[1];
            this.popupImages[0] = GameCanvas.loadImage("/role/role3.png");
            this.anchors = new int[][]{{84, 228}};
            this.spriteImages = new Image[3];
            for (int i = 0; i < this.spriteImages.length; i++) {
                // Slot 0 uses ct0.png and the rest use sf images shifted by one: i = 1 loads
                // sf0.png and i = 2 loads sf1.png.
                if (i == 0) {
                    this.spriteImages[i] = GameCanvas.loadImage("/sp/ct0.png");
                } else {
                    this.spriteImages[i] = GameCanvas.loadImage("/sp/sf" + String.valueOf(i - 1) + ".png");
                }
            }
            this.spritePositions = new int[][]{{96, 153}, {62, 164}, {11, 284}};
            this.sprites = new Actor[5];
            this.sprites[0] = new Actor(0, 0, this.posY);
            this.sprites[1] = new Actor(1, 1, this.anchors[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.frameCounter == 55) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(6);
            this.actor.setAnimation(6, 0);
            this.frame = 4;
            this.posX = 88;
            this.posY = 220;
            this.boxWidth = 0;
            this.scrollY = 0;
            // This stage has no popup or sprites, so only the player actor (slot 0) exists.
            this.popupImages = null;
            this.anchors = null;
            this.spriteImages = null;
            this.spritePositions = null;
            this.sprites = null;
            this.sprites = new Actor[1];
            this.sprites[0] = new Actor(0, 0, this.posY);
        }
    }

    //load animated sprites
    private void loadActors() {
        // The panel is opened only to read xy.ani. It is closed and dropped as soon as the Camera
        // has been built.
        this.game.firstMenu = new Panel('f', 30);
        this.dialog = new DialogBox();
        this.dialog.load(this.game.firstMenu.openStream("xy.ani"));
        // The image count and file names come from the animation data itself, so the array size
        // follows the file.
        this.roleImages = new Image[this.dialog.imageCount];
        for (int i = 0; i < this.dialog.imageCount; i++) {
            this.roleImages[i] = GameCanvas.loadImage("/role/" + this.dialog.imageNames[i]);
        }
        // The Camera keeps the animation data and frames. The local references below are dropped
        // so only the Camera holds them.
        this.actor = new Camera(this.dialog, this.roleImages, 0);
        this.roleImages = null;
        this.dialog = null;
        this.game.firstMenu.close();
        this.game.firstMenu = null;
        System.gc();
    }

    //load map data from file
    private void loadMap(int mapId) {
        // Set before reading, so runStage dispatches on this id even if reading the file fails.
        this.scene = mapId;
        this.game.choiceBox = new Panel('m', 30);
        DataInputStream stream = null;
        try {
            stream = this.game.choiceBox.openStream(String.valueOf(mapId) + ".m");
            this.dataSize = stream.readByte();
            this.overlayBytes = new byte[this.dataSize];
            stream.read(this.overlayBytes);
            this.mapHeight = stream.readByte();
            this.eventId = stream.readByte();
            System.out.println("w" + this.mapHeight + ",h" + this.eventId);
            // Rows are indexed by eventId and columns by mapHeight; the debug line above prints
            // mapHeight as "w" and eventId as "h".
            this.collisionMap = new int[this.eventId][this.mapHeight];
            int c;
            for (int i = 0; i < this.eventId; i++) {
                for (int j = 0; j < this.mapHeight; j++) {
                    // Masking turns the signed byte into 0..255, so a stored 0xFF becomes 255
                    // rather than -1.
                    c = stream.readByte() & 255;
                    this.collisionMap[i][j] = c;
                }

            }
            this.game.choiceBox.close();
            this.game.choiceBox = null;
            System.gc();
        } catch (Exception ex) {
            System.out.println("map");
        }
        this.background = GameCanvas.loadImage("/map/" + String.valueOf(mapId) + "map.png");
    }

    /**
     * Drops every stage resource, including the canvas backdrop. loadStage must run again before
     * advance or onKey, since both use actor.
     */
    public final void release() {
        this.digitImages = null;
        this.actor = null;
        this.overlayBytes = null;
        this.collisionMap = null;
        this.background = null;
        this.popupImages = null;
        this.spriteImages = null;
        this.background2 = null;
        this.game.backdrop = null;
        this.anchors = null;
        this.spritePositions = null;
        this.sprites = null;
        this.flags = null;
        System.gc();
    }

    //switch the walking animation back to the standing one for the current direction
    public final void advance() {
        if (GameCanvas.checksum19Failed()) {
            return;
        }
        switch (this.frame) {
            case 0:
                this.actor.setAnimation(2, 0);
                break;
            case 1:
                this.actor.setAnimation(0, 0);
                break;
            case 2:
                this.actor.setAnimation(4, 0);
                break;
            case 3:
                this.actor.setAnimation(6, 0);
                break;
        }
        this.frame = 4;
    }

    //handle key input for scene navigation
    public final void onKey(int key) {
        // Ignores all input while this check reports failure.
        if (GameCanvas.checksum7Failed()) {
            return;
        }
        if (!GameCanvas.dialogOpen) {
            // Keys 50 to 56 are the character codes of the digits '2' to '8'; 1 to 7 are the
            // canvas's own key codes.
            if (!this.messageShown) {
                if (key == 50 || key == 1) {    //2 / up
                    this.frame = 0;
                    this.actor.setAnimation(3, 0);
                    return;
                }
                if (key == 56 || key == 2) {    //8 / down
                    this.frame = 1;
                    this.actor.setAnimation(1, 0);
                    return;
                }
                if (key == 52 || key == 3) {    //4 / left
                    this.frame = 2;
                    this.actor.setAnimation(5, 0);
                    return;
                }
                if (key == 54 || key == 4) {    //6 / right
                    this.frame = 3;
                    this.actor.setAnimation(7, 0);
                    return;
                }
                if (key == 53 || key == 5) {    //5 / select
                    runStage();
                    return;
                }
                if (key == 6) {    //open system menu
                    this.game.loadMcImages();
                    GameCanvas.dialogOpen = true;
                    return;
                }
            } else if (key == 53 || key == 5) {
                // While the current line is still being typed out, select only toggles canType and
                // cursorOn instead of moving on.
                if (GameCanvas.charIndex != this.messages[this.game.lineIndex].length()) {
                    if (this.game.canType) {
                        this.game.cursorOn = true;
                        this.game.canType = false;

                    } else {
                        this.game.canType = true;
                        this.game.cursorOn = false;
                    }
                    return;
                }
                // Moves to the next line and resets the typing state. The speaker is extracted
                // only when a line becomes current.
                if (this.game.lineIndex < this.messages.length - 1) {
                    GameCanvas gameCanvas = this.game;
                    gameCanvas.lineIndex++;
                    GameCanvas.inputBuffer.delete(0, GameCanvas.inputBuffer.length());
                    GameCanvas.charIndex = 0;
                    GameCanvas.inputPos = 0;
                    this.game.canType = true;
                    this.game.cursorOn = false;
                    this.game.cursorCount = 1;
                    this.messages[this.game.lineIndex] = extractSpeaker(this.messages[this.game.lineIndex]);
                    return;
                }
                // Last line confirmed: closes the message and resets typing.
                this.messageShown = false;
                this.game.lineIndex = 0;
                this.messages = null;
                GameCanvas.inputBuffer.delete(0, GameCanvas.inputBuffer.length());
                GameCanvas.charIndex = 0;
                GameCanvas.inputPos = 0;
                this.game.canType = true;
                this.game.cursorOn = false;
                this.game.cursorCount = 1;
                this.game.scene = null;
                // Each stage advances only when its own flag has reached the value shown; other
                // stages stay in search mode.
                if (this.game.frameCounter == 50) {
                    if (this.flags[1] == 1) {
                        advanceStage();
                    }
                } else if (this.game.frameCounter == 52) {
                    if (this.flags[3] == 1) {
                        advanceStage();
                    }
                } else if (this.game.frameCounter == 55 && this.flags[0] == 7) {
                    advanceStage();
                }
            }
        } else if (GameCanvas.dialogOpen) {
            if (this.game.helpPage == null) {
                // The menu has four entries, and cgIndex wraps from 0 to 3 going up and from 3 to
                // 0 going down.
                if (key == 50 || key == 1 || key == 52 || key == 3) {
                    GameCanvas gameCanvas2 = this.game;
                    gameCanvas2.cgIndex--;
                    if (this.game.cgIndex == -1) {
                        this.game.cgIndex = 3;
                        return;
                    }
                    return;
                }
                if (key == 56 || key == 2 || key == 54 || key == 4) {
                    GameCanvas gameCanvas3 = this.game;
                    gameCanvas3.cgIndex++;
                    if (this.game.cgIndex == 4) {
                        this.game.cgIndex = 0;
                        return;
                    }
                    return;
                }
                if (key == 53 || key == 5) {
                    switch (this.game.cgIndex) {
                        case 0:
                            this.game.cgIndex = 0;
                            GameCanvas.dialogOpen = false;
                            this.game.releaseMcImages();
                            return;
                        case 1:
                            // Toggles background music: turning it on starts track 2 and turning
                            // it off stops guide.
                            this.game.autoplay = !this.game.autoplay;
                            if (this.game.autoplay) {
                                this.game.playMusicTrack(2);
                                return;
                            }
                            this.game.guide.stop();
                            return;
                        case 2:
                            // The help screen needs strImage; key 7 on the help page frees it
                            // again.
                            this.game.strImage = GameCanvas.loadImage("/title/str.png");
                            this.game.helpPage = new HelpPage();
                            // Arguments after the font are passed through to HelpPage unchanged.
                            this.game.helpPage.setText("\u904a\u6232\u5e6b\u52a9\uff1a\n\u6309\u9375\u8a2d\u7f6e\uff1a\n\u554f\u7b54\u6a21\u5f0f\uff1a\n\u65b9\u5411\u9375\u4e0a\uff1a\u5149\u6a19\u5411\u4e0a\u79fb\u52d5\n\u65b9\u5411\u9375\u4e0b\uff1a\u5149\u6a19\u5411\u4e0b\u79fb\u52d5\n\u78ba\u8a8d\u9375\uff1a\t\u78ba\u8a8d\u9078\u64c7\uff0c\u7b54\u984c\n\u904a\u6232\u6a21\u5f0f\uff1a\n\u6578\u5b57\u93752/\u65b9\u5411\u9375\u4e0a\uff1a\u89d2\u8272\u5411\u4e0a\u79fb\u52d5\n\u6578\u5b57\u93758/\u65b9\u5411\u9375\u4e0b\uff1a\u89d2\u8272\u5411\u4e0b\u79fb\u52d5\n\u6578\u5b57\u93754/\u65b9\u5411\u9375\u5de6\uff1a\u89d2\u8272\u5411\u5de6\u79fb\u52d5\n\u6578\u5b57\u93756/\u65b9\u5411\u9375\u53f3\uff1a\u89d2\u8272\u5411\u53f3\u79fb\u52d5\n\u6578\u4f4d\u93755/\u78ba\u8a8d\u9375\uff1a\u78ba\u8a8d\u9078\u64c7\n\u5de6\u529f\u80fd\u9375\uff1a\u8abf\u51fa\u7cfb\u7d71\u529f\u80fd\u8868/\u78ba\u8a8d\u9078\u64c7\n\u64cd\u4f5c\u8aaa\u660e\uff1a\n\u904a\u6232\u5206\u70ba2\u500b\u6a21\u5f0f\u7b2c\u4e00\u500b\u6a21\u5f0f\u70ba\u6200\u611b\u6a21\u5f0f\uff0c\u73a9\u5bb6\u53ea\u8981\u56de\u7b54\u5973\u5b69\u7684\u554f\u984c\u5373\u53ef\u904e\u95dc\u3002\u5c0d\u8a71\u6a21\u5f0f\u7d50\u675f\u5f8c\u70ba\u5c0b\u5bf6\u6a21\u5f0f\uff0c\u5c0b\u5bf6\u6a21\u5f0f\u4e2d\uff0c\u73a9\u5bb6\u53ef\u4ee5\u5728\u5404\u500b\u5df2\u958b\u653e\u7684\u623f\u9593\u4e2d\u904a\u8569\uff0c\u6c92\u6709\u958b\u653e\u7684\u623f\u9593\u7b49\u5f85\u5287\u60c5\u5ef6\u7e8c\uff0c\u53d6\u5f97\u8a72\u623f\u9593\u7684\u9470\u5319\u5373\u53ef\u9032\u5165\u3002\u5728\u623f\u9593\u4e2d\u5c0b\u627e\u76f8\u95dc\u7684\u7dda\u7d22\u548c\u5287\u60c5\u7269\u54c1\uff0c\u6536\u96c6\u5230\u8db3\u5920\u7684\u5287\u60c5\u7269\u54c1\u5373\u53ef\u904e\u95dc\u3002\u82e5\u89d2\u8272\u672a\u5728\u898f\u5b9a\u6642\u9593\u5167\u627e\u5230\u4efb\u52d9\u7269\u54c1\uff0c\u5247\u904a\u6232\u5931\u6557\u3002\n", this.game.font, 200, 290, 20, 40, 9, 12, "\n");
                            return;
                        case 3:
                            // Leaves the stage by switching frameCounter to 30 with a fresh
                            // DialogueBox.
                            this.game.cgIndex = 0;
                            this.game.releaseMcImages();
                            GameCanvas.dialogOpen = false;
                            this.game.cgIndex = 0;
                            this.game.dialog = new DialogueBox(this.game.randomInt(6));
                            this.game.frameCounter = 30;
                            return;
                        default:
                            return;
                    }
                }
                if (key == 7) {
                    this.game.cgIndex = 0;
                    GameCanvas.dialogOpen = false;
                    this.game.releaseMcImages();
                    return;
                }
            } else {
                // Pages are numbered from 1 to pageCount, and both directions wrap: going below 1
                // shows the last page, and going past pageCount shows page 1.
                if (key == 50 || key == 1 || key == 52 || key == 3) {
                    HelpPage helpPage = this.game.helpPage;
                    helpPage.page--;
                    if (this.game.helpPage.page == 0) {
                        this.game.helpPage.page = this.game.helpPage.pageCount;
                    }
                    this.game.helpPage.showPage(this.game.helpPage.page);
                    return;
                }
                if (key == 56 || key == 2 || key == 54 || key == 4) {
                    HelpPage helpPage2 = this.game.helpPage;
                    helpPage2.page++;
                    if (this.game.helpPage.page == this.game.helpPage.pageCount + 1) {
                        this.game.helpPage.page = 1;
                    }
                    this.game.helpPage.showPage(this.game.helpPage.page);
                    return;
                }
                if (key == 7) {
                    this.game.helpPage = null;
                    this.game.strImage = null;
                    System.gc();
                    return;
                }
            }
        }
    }

    /**
     * Ends a search stage by mapping its frameCounter to the next one: 50 to 1, 51 to 6, 52 to 9,
     * 53 to 12, 54 to 15, 55 to 18. The menu state is cleared first.
     */
    private void advanceStage() {
        this.game.cgIndex = 0;
        GameCanvas.dialogOpen = false;
        this.game.dialog = new DialogueBox(this.game.randomInt(6));
        if (this.game.frameCounter == 50) {
            this.game.frameCounter = 1;
            return;
        }
        if (this.game.frameCounter == 51) {
            this.game.frameCounter = 6;
            return;
        }
        if (this.game.frameCounter == 52) {
            this.game.frameCounter = 9;
            return;
        }
        if (this.game.frameCounter == 53) {
            this.game.frameCounter = 12;
            return;
        }
        if (this.game.frameCounter == 54) {
            this.game.frameCounter = 15;
            return;
        }
        if (this.game.frameCounter == 55) {
            this.game.frameCounter = 18;
        }
    }

    //trigger search mode events
    private void runStage() {
        if (GameCanvas.checksum7Failed()) {
            return;
        }
        if (scene == 1) {
            checkBookEvents();

        } else if (scene == 3) {
            checkWarehouseEvents();

        } else if (scene == 6) {
            checkRoomEvent();

        } else if (scene == 7) {
            checkBedEvent();

        } else if (scene == 9) {
            runEventTwo();

        } else if (scene == 8) {
            checkStoryTrigger();

        } else if (scene == 10) {
            runEventThree();

        } else if (scene == 11) {
            checkKnifeEvents();

        } else if (scene == 13) {
            checkStoryEvents();

        } else if (scene == 14) {
            checkBoxEvent();

        } else if (scene == 15) {
            checkMap15Events();
        }
    }

}
