import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

/**
 * One search stage of the walking game: moves the player on a collision grid, scrolls the camera,
 * sorts the sprites by depth, counts down the timer and changes rooms at the exits. On the select
 * key the events of the current map read what the player faces, the cells around
 * plrPixelX/plrPixelY and the story flags; on a match they set messages and messageShown and move
 * the story on. loadStage replaces the state of the stage at once.
 */
public final class GameScene {
    public GameCanvas game;
    private DialogBox animationData;
    Image[] roleImages;
    Camera actor;
    Image[] maidImages;
    /**
     * Every stage that sets it uses exactly one row, and maidPositions[0][1] feeds sprite slot 1.
     */
    int[][] maidPositions;
    Image[] spriteImages;
    /**
     * One row per entry of spriteImages, in the same order. Only the second value of each row is
     * read when actors are built.
     */
    int[][] spritePositions;
    /**
     * Slot 0 is the player. When a stage sets maidPositions, slot 1 belongs to the maid, and the
     * sprite images follow.
     */
    Actor[] sprites;
    boolean messageShown;
    Image messageBox;
    String[] messages;
    /**
     * The story flags, made new by each stage: 2, 3 or 4 entries. flags[0] is the story step that
     * the events move on, the others are one-shot markers. onKey reads flags[1] in stage 50,
     * flags[3] in stage 52 and flags[0] in stage 55.
     */
    int[] flags;
    Image[] digitImages;
    int ticks;
    public int mapWidth;
    public byte[] overlayBytes;
    /**
     * Indexed [row][column] in 4-pixel cells, rows from plrPixelY / 4 and columns from
     * plrPixelX / 4. 0 is floor; the exits, events and maids have values of their own. Stages
     * write 0 into fixed blocks of this array right after loadMap.
     */
    public int[][] collisionMap;
    Image background;
    int mapId;
    public GameScene(GameCanvas game) {
        this.game = game;
    }

    /**
     * Resets the counters and loads the shared images and the player, then fills the per-stage
     * data for destination 50 to 55. Any other value leaves the stage fields as they were.
     */
    public final void loadStage() {
        minutes = 5;
        seconds = 0;
        ticks = 0;
        // Twelve images, /map/t0.png to /map/t11.png.
        digitImages = new Image[12];
        for (int i = 0; i < digitImages.length; i++) {
            digitImages[i] = GameCanvas.loadImage("/map/t" + String.valueOf(i) + ".png");

        }
        this.messageBox = GameCanvas.loadImage("/dia/r_back.png");
        // Must run before the stage branches, because each of them calls actor.setAnimation.
        loadActors();

        if (this.game.destination == 50) {
            this.flags = new int[]{0, 0};
            loadMap(1);
            this.actor.setAnimation(2, 0);
            // 4 means standing, matching the standing animation chosen just above.
            this.walkDirection = 4;
            this.plrPixelX = 232;
            this.plrPixelY = 368;
            this.cameraX = 112;
            this.cameraY = 76;
            this.maidImages = new Image[1];
            this.maidImages[0] = GameCanvas.loadImage("/role/role2.png");
            this.maidPositions = new int[][]{{360, 180}};
            this.spriteImages = new Image[5];
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.spriteImages[i] = GameCanvas.loadImage("/sp/dt" + String.valueOf(i) + ".png");
            }
            this.spritePositions = new int[][]{{162, 205}, {107, 262}, {282, 262}, {181, 286}, {84, 158}};
            // Actor slots are 0 for the player, 1 for the maid and 2 onward for each sprite
            // image, so the length is 2 + spriteImages.length (here 2 + 5 = 7). The third argument
            // is each one's y coordinate.
            this.sprites = new Actor[7];
            this.sprites[0] = new Actor(0, 0, this.plrPixelY);
            this.sprites[1] = new Actor(1, 1, this.maidPositions[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.destination == 51) {
            this.flags = new int[]{0, 0, 0};
            loadMap(3);
            this.actor.setAnimation(2, 0);
            this.walkDirection = 4;
            this.plrPixelX = 112;
            this.plrPixelY = 288;
            this.cameraX = 0;
            this.cameraY = 0;
            this.maidImages = new Image[1];
            this.maidImages[0] = GameCanvas.loadImage("/role/role2.png");
            this.maidPositions = new int[][]{{100, 200}};
            this.spriteImages = new Image[4];
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.spriteImages[i] = GameCanvas.loadImage("/sp/ck" + String.valueOf(i) + ".png");
            }
            this.spritePositions = new int[][]{{14, 175}, {9, 231}, {178, 210}, {155, 268}};
            this.sprites = new Actor[6];
            this.sprites[0] = new Actor(0, 0, this.plrPixelY);
            this.sprites[1] = new Actor(1, 1, this.maidPositions[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.destination == 52) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(13);
            this.actor.setAnimation(4, 0);
            this.walkDirection = 4;
            this.plrPixelX = 216;
            this.plrPixelY = 164;
            this.cameraX = 0;
            this.cameraY = 0;
            this.maidImages = new Image[1];
            this.maidImages[0] = GameCanvas.loadImage("/role/role1.png");
            this.maidPositions = new int[][]{{84, 172}};
            this.spriteImages = new Image[2];
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.spriteImages[i] = GameCanvas.loadImage("/sp/cf" + String.valueOf(i) + ".png");
            }
            this.spritePositions = new int[][]{{13, 261}, {180, 246}};
            this.sprites = new Actor[4];
            this.sprites[0] = new Actor(0, 0, this.plrPixelY);
            this.sprites[1] = new Actor(1, 1, this.maidPositions[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.destination == 53) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(14);
            this.actor.setAnimation(2, 0);
            this.walkDirection = 4;
            this.plrPixelX = 96;
            this.plrPixelY = 288;
            this.cameraX = 0;
            this.cameraY = 0;
            this.maidImages = new Image[1];
            this.maidImages[0] = GameCanvas.loadImage("/role/role0.png");
            this.maidPositions = new int[][]{{180, 64}};
            // This stage has no sprite images, so only the player and the maid get actors;
            // spriteImages and spritePositions are not reassigned here.
            this.sprites = new Actor[2];
            this.sprites[0] = new Actor(0, 0, this.plrPixelY);
            this.sprites[1] = new Actor(1, 1, this.maidPositions[0][1]);
            return;
        }
        if (this.game.destination == 54) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(15);
            this.actor.setAnimation(6, 0);
            this.walkDirection = 4;
            this.plrPixelX = 8;
            this.plrPixelY = 164;
            this.cameraX = 0;
            this.cameraY = 0;
            this.maidImages = new Image[1];
            this.maidImages[0] = GameCanvas.loadImage("/role/role3.png");
            this.maidPositions = new int[][]{{84, 228}};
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
            this.sprites[0] = new Actor(0, 0, this.plrPixelY);
            this.sprites[1] = new Actor(1, 1, this.maidPositions[0][1]);
            for (int i = 0; i < this.spriteImages.length; i++) {
                this.sprites[2 + i] = new Actor(2 + i, 2 + i, this.spritePositions[i][1]);
            }
            return;
        }
        if (this.game.destination == 55) {
            this.flags = new int[]{0, 0, 0, 0};
            loadMap(6);
            this.actor.setAnimation(6, 0);
            this.walkDirection = 4;
            this.plrPixelX = 88;
            this.plrPixelY = 220;
            this.cameraX = 0;
            this.cameraY = 0;
            // This stage has no maid or sprites, so only the player actor (slot 0) exists.
            this.maidImages = null;
            this.maidPositions = null;
            this.spriteImages = null;
            this.spritePositions = null;
            this.sprites = null;
            this.sprites = new Actor[1];
            this.sprites[0] = new Actor(0, 0, this.plrPixelY);
        }
    }

    //load animated sprites
    private void loadActors() {
        // The panel is opened only to read xy.ani. It is closed and dropped as soon as the Camera
        // has been built.
        this.game.animationPanel = new Panel('f', 30);
        this.animationData = new DialogBox();
        this.animationData.load(this.game.animationPanel.openStream("xy.ani"));
        // The image count and file names come from the animation data itself, so the array size
        // follows the file.
        this.roleImages = new Image[this.animationData.imageCount];
        for (int i = 0; i < this.animationData.imageCount; i++) {
            this.roleImages[i] = GameCanvas.loadImage("/role/" + this.animationData.imageNames[i]);
        }
        // The Camera keeps the animation data and frames. The local references below are dropped
        // so only the Camera holds them.
        this.actor = new Camera(this.animationData, this.roleImages, 0);
        this.roleImages = null;
        this.animationData = null;
        this.game.animationPanel.close();
        this.game.animationPanel = null;
        System.gc();
    }

    //load map data from file
    private void loadMap(int mapId) {
        // Set before reading, so runStage dispatches on this id even if reading the file fails.
        this.mapId = mapId;
        this.game.mapPanel = new Panel('m', 30);
        DataInputStream stream = null;
        try {
            stream = this.game.mapPanel.openStream(String.valueOf(mapId) + ".m");
            this.dataSize = stream.readByte();
            this.overlayBytes = new byte[this.dataSize];
            stream.read(this.overlayBytes);
            this.mapWidth = stream.readByte();
            this.mapHeight = stream.readByte();
            System.out.println("w" + this.mapWidth + ",h" + this.mapHeight);
            // Rows are indexed by mapHeight and columns by mapWidth; the debug line above prints
            // mapWidth as "w" and mapHeight as "h".
            this.collisionMap = new int[this.mapHeight][this.mapWidth];
            int c;
            for (int i = 0; i < this.mapHeight; i++) {
                for (int j = 0; j < this.mapWidth; j++) {
                    // Masking turns the signed byte into 0..255, so a stored 0xFF becomes 255
                    // rather than -1.
                    c = stream.readByte() & 255;
                    this.collisionMap[i][j] = c;
                }

            }
            this.game.mapPanel.close();
            this.game.mapPanel = null;
            System.gc();
        } catch (Exception ex) {
            System.out.println("map");
        }
        this.background = GameCanvas.loadImage("/map/" + String.valueOf(mapId) + "map.png");
    }

    /**
     * Drops every stage resource, including the canvas backdrop. loadStage must run again before
     * stopWalking or onKey, since both use actor.
     */
    public final void release() {
        this.digitImages = null;
        this.actor = null;
        this.overlayBytes = null;
        this.collisionMap = null;
        this.background = null;
        this.maidImages = null;
        this.spriteImages = null;
        this.messageBox = null;
        this.game.nameBackground = null;
        this.maidPositions = null;
        this.spritePositions = null;
        this.sprites = null;
        this.flags = null;
        System.gc();
    }

    //switch the walking animation back to the standing one for the current direction
    public final void stopWalking() {
        if (GameCanvas.isTampered19()) {
            return;
        }
        switch (this.walkDirection) {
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
        this.walkDirection = 4;
    }

    //handle key input for scene navigation
    public final void onKey(int key) {
        // Ignores all input while this check reports failure.
        if (GameCanvas.isTampered7()) {
            return;
        }
        if (!GameCanvas.menuOpen) {
            // Keys 50 to 56 are the character codes of the digits '2' to '8'; 1 to 7 are the
            // canvas's own key codes.
            if (!this.messageShown) {
                if (key == 50 || key == 1) {    //2 / up
                    this.walkDirection = 0;
                    this.actor.setAnimation(3, 0);
                    return;
                }
                if (key == 56 || key == 2) {    //8 / down
                    this.walkDirection = 1;
                    this.actor.setAnimation(1, 0);
                    return;
                }
                if (key == 52 || key == 3) {    //4 / left
                    this.walkDirection = 2;
                    this.actor.setAnimation(5, 0);
                    return;
                }
                if (key == 54 || key == 4) {    //6 / right
                    this.walkDirection = 3;
                    this.actor.setAnimation(7, 0);
                    return;
                }
                if (key == 53 || key == 5) {    //5 / select
                    runStage();
                    return;
                }
                if (key == 6) {    //open system menu
                    this.game.loadMcImages();
                    GameCanvas.menuOpen = true;
                    return;
                }
            } else if (key == 53 || key == 5) {
                // While the current line is still being typed out, select only toggles typingEnabled and
                // revealPage instead of moving on.
                if (GameCanvas.typedLength != this.messages[this.game.lineIndex].length()) {
                    if (this.game.typingEnabled) {
                        this.game.revealPage = true;
                        this.game.typingEnabled = false;

                    } else {
                        this.game.typingEnabled = true;
                        this.game.revealPage = false;
                    }
                    return;
                }
                // Moves to the next line and resets the typing state. The speaker is extracted
                // only when a line becomes current.
                if (this.game.lineIndex < this.messages.length - 1) {
                    this.game.lineIndex++;
                    GameCanvas.typedText.delete(0, GameCanvas.typedText.length());
                    GameCanvas.typedLength = 0;
                    GameCanvas.typeDelay = 0;
                    this.game.typingEnabled = true;
                    this.game.revealPage = false;
                    this.game.pageIndex = 1;
                    this.messages[this.game.lineIndex] = extractSpeaker(this.messages[this.game.lineIndex]);
                    return;
                }
                // Last line confirmed: closes the message and resets typing.
                this.messageShown = false;
                this.game.lineIndex = 0;
                this.messages = null;
                GameCanvas.typedText.delete(0, GameCanvas.typedText.length());
                GameCanvas.typedLength = 0;
                GameCanvas.typeDelay = 0;
                this.game.typingEnabled = true;
                this.game.revealPage = false;
                this.game.pageIndex = 1;
                this.game.speakerName = null;
                // Each stage advances only when its own flag has reached the value shown; other
                // stages stay in search mode.
                if (this.game.destination == 50) {
                    if (this.flags[1] == 1) {
                        advanceStage();
                    }
                } else if (this.game.destination == 52) {
                    if (this.flags[3] == 1) {
                        advanceStage();
                    }
                } else if (this.game.destination == 55 && this.flags[0] == 7) {
                    advanceStage();
                }
            }
        } else if (GameCanvas.menuOpen) {
            if (this.game.helpPage == null) {
                // The menu has four entries, and selection wraps from 0 to 3 going up and from 3 to
                // 0 going down.
                if (key == 50 || key == 1 || key == 52 || key == 3) {
                    this.game.selection--;
                    if (this.game.selection == -1) {
                        this.game.selection = 3;
                        return;
                    }
                    return;
                }
                if (key == 56 || key == 2 || key == 54 || key == 4) {
                    this.game.selection++;
                    if (this.game.selection == 4) {
                        this.game.selection = 0;
                        return;
                    }
                    return;
                }
                if (key == 53 || key == 5) {
                    switch (this.game.selection) {
                        case 0:
                            this.game.selection = 0;
                            GameCanvas.menuOpen = false;
                            this.game.releaseMcImages();
                            return;
                        case 1:
                            // Toggles background music: turning it on starts track 2 and turning
                            // it off stops music.
                            this.game.musicOn = !this.game.musicOn;
                            if (this.game.musicOn) {
                                this.game.playMusicTrack(2);
                                return;
                            }
                            this.game.music.stop();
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
                            // Leaves the stage by switching destination to 30 with a fresh
                            // DialogueBox.
                            this.game.selection = 0;
                            this.game.releaseMcImages();
                            GameCanvas.menuOpen = false;
                            this.game.selection = 0;
                            this.game.transition = new DialogueBox(this.game.randomInt(6));
                            this.game.destination = 30;
                            return;
                        default:
                            return;
                    }
                }
                if (key == 7) {
                    this.game.selection = 0;
                    GameCanvas.menuOpen = false;
                    this.game.releaseMcImages();
                    return;
                }
            } else {
                // Pages are numbered from 1 to pageCount, and both directions wrap: going below 1
                // shows the last page, and going past pageCount shows page 1.
                if (key == 50 || key == 1 || key == 52 || key == 3) {
                    this.game.helpPage.page--;
                    if (this.game.helpPage.page == 0) {
                        this.game.helpPage.page = this.game.helpPage.pageCount;
                    }
                    this.game.helpPage.showPage(this.game.helpPage.page);
                    return;
                }
                if (key == 56 || key == 2 || key == 54 || key == 4) {
                    this.game.helpPage.page++;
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
     * Ends a search stage by mapping its destination to the next one: 50 to 1, 51 to 6, 52 to 9,
     * 53 to 12, 54 to 15, 55 to 18. The menu state is cleared first.
     */
    private void advanceStage() {
        this.game.selection = 0;
        GameCanvas.menuOpen = false;
        this.game.transition = new DialogueBox(this.game.randomInt(6));
        if (this.game.destination == 50) {
            this.game.destination = 1;
            return;
        }
        if (this.game.destination == 51) {
            this.game.destination = 6;
            return;
        }
        if (this.game.destination == 52) {
            this.game.destination = 9;
            return;
        }
        if (this.game.destination == 53) {
            this.game.destination = 12;
            return;
        }
        if (this.game.destination == 54) {
            this.game.destination = 15;
            return;
        }
        if (this.game.destination == 55) {
            this.game.destination = 18;
        }
    }

    //trigger search mode events
    private void runStage() {
        if (GameCanvas.isTampered7()) {
            return;
        }
        if (mapId == 1) {
            checkHallEvents();

        } else if (mapId == 3) {
            checkWarehouseEvents();

        } else if (mapId == 6) {
            checkBedEvent();

        } else if (mapId == 7) {
            runEventOne();

        } else if (mapId == 9) {
            runEventTwo();

        } else if (mapId == 8) {
            checkStoryTrigger();

        } else if (mapId == 10) {
            runEventThree();

        } else if (mapId == 11) {
            checkKnifeEvents();

        } else if (mapId == 13) {
            checkBoxEvent();

        } else if (mapId == 14) {
            checkCourtEvents();

        } else if (mapId == 15) {
            checkBookEvents();
        }
    }


    public int mapHeight; 

    int cameraY;

    /**
     * Bookroom stages: 0 to 1 and 2 to 3 through the tile-5 row, 1 to 2 with stage 54, 5 to 6 with
     * stage 55. At stage 5 the tile-5 row also calls advanceStage.
     */
    private void checkBookEvents() {
        // Each facing value is paired with the hitTile check for the same side: 2 with above, 0
        // with below, 4 with left.
        if (actor.getDirection() == 2) {
            // The stage test keeps this from firing again once the stage has moved past 1.
            if (game.destination == 54 && hitTileAbove(3) && flags[0] == 1) {
                messages = new String[]{
                    "{\u590f\u6708}\u9019\u4e9b\u66f8\u90fd\u662f\u5916\u516c\u770b\u904e\u7684\u55ce\uff1f\uff1f\u55ef\uff01\u9019\u672c\u66f8\u597d\u50cf\u653e\u932f\u5730\u65b9\u4e86\u3002\u6703\u4e0d\u6703\u6709\u4ec0\u9ebc\u8e4a\u8e7a\uff01\uff01",
                    "\u590f\u6708\u5f9e\u66f8\u6ac3\u4e2d\u53d6\u4e0b\u66f8\uff0c\u767c\u73fe\u66f8\u4e2d\u593e\u8457\u4e00\u500b\u9470\u5319\u3002"
                };
                flags[0] = 2;
                // lineIndex indexes the new array, so it must be below its length (2 here). Only
                // the current line goes through extractSpeaker.
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                // Raised only after messages is fully prepared.
                messageShown = true;
            }
        } else if (actor.getDirection() == 0) {
            if (game.destination == 55 && hitTileBelow(4) && flags[0] == 5) {
                messages = new String[]{
                    "{\u590f\u6708}\u6069\uff1f\u9019\u66f8\u88cf\u597d\u50cf\u9084\u6709\u6771\u897f\u3002\u9470\u5319\u6703\u4e0d\u6703\u593e\u5728\u9019\u66f8\u88cf\u90a3\uff1f\uff1f",
                    "\u590f\u6708\u53d6\u904e\u66f8\uff0c\u6253\u958b\u3002\u679c\u7136\u767c\u73fe\u9470\u5319\u5c31\u5728\u5176\u4e2d\u3002",
                    "{\u590f\u6708}\u7d42\u65bc\u627e\u5230\u9470\u5319\u4e86\uff0c\u8d95\u5feb\u56de\u623f\u53bb\u53d6\u6700\u5f8c\u4e00\u5c01\u4fe1\u5427\uff01"
                };
                flags[0] = 6;
                messages[game.lineIndex] =  extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
            }
        }else if (actor.getDirection() == 4) {
            // Same dialogue and stage change as facing 0, reached from the left-side check.
            if (game.destination == 55 && hitTileLeft(4) && flags[0] == 5) {
                messages = new String[]{
                    "{\u590f\u6708}\u6069\uff1f\u9019\u66f8\u88cf\u597d\u50cf\u9084\u6709\u6771\u897f\u3002\u9470\u5319\u6703\u4e0d\u6703\u593e\u5728\u9019\u66f8\u88cf\u90a3\uff1f\uff1f",
                    "\u590f\u6708\u53d6\u904e\u66f8\uff0c\u6253\u958b\u3002\u679c\u7136\u767c\u73fe\u9470\u5319\u5c31\u5728\u5176\u4e2d\u3002",
                    "{\u590f\u6708}\u7d42\u65bc\u627e\u5230\u9470\u5319\u4e86\uff0c\u8d95\u5feb\u56de\u623f\u53bb\u53d6\u6700\u5f8c\u4e00\u5c01\u4fe1\u5427\uff01"
                };
                flags[0] = 6;
                messages[game.lineIndex] =  extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
            }
        }

        // 角色正上方那一排地圖格是否為 5
        if ((collisionMap[plrPixelY / 4 - 1][plrPixelX / 4] == 5 || collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == 5) && 
        (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == 5 || collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == 5) && 
        (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == 5 || collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 3] == 5) && 
        actor.getDirection() == 2) {
            // Each stage branch returns, so one call starts at most one dialogue.
            if(flags[0] == 0){
                messages = new String[]{
                    "{\u590f\u6708}\u9019\u56de\u53ef\u8cbb\u4e86\uff01\uff01\u9019\u623f\u9593\u9019\u9ebc\u591a\u66f8\uff0c\u96a8\u4fbf\u4e00\u672c\u91cc\u52a0\u500b\u4fe1\u5c31\u5f97\u628a\u6211\u627e\u6b7b\uff01\uff01",
                    "{\u93e1\u6708}\u4e5f\u4e0d\u4e00\u5b9a\u554a\uff0c\u5c11\u723a\u4f60\u8981\u4e0d\u8981\u807d\u9019\u6b21\u7684\u63d0\u793a\uff01\uff01",
                    "{\u590f\u6708}\u7576\u7136\u4e86\uff01\uff01\u6211\u7b49\u7684\u5c31\u662f\u4f60\u9019\u8a71\uff01\uff01",
                    "{\u93e1\u6708}\u8001\u723a\u7576\u521d\u4e5f\u6c92\u4ec0\u9ebc\u7279\u6b8a\u4ea4\u5f85\u4e86\uff0c\u5927\u6982\u7684\u610f\u601d\u5c31\u662f\u9470\u5319\u5728\u9019\u5c4b\u5b50\u88cf\uff0c\u548c\u9470\u5319\u5339\u914d\u7684\u6ac3\u5b50\u6211\u5c31\u4e0d\u77e5\u9053\u4e86\uff01",
                    "{\u590f\u6708}\u6ac3\u5b50\uff1f\u4f60\u600e\u9ebc\u77e5\u9053\u662f\u6ac3\u5b50\uff01\uff01\uff01\u800c\u4e0d\u662f\u76d2\u5b50\u6216\u7bb1\u5b50\u4e4b\u985e\u7684\uff01\uff01\u5feb\u8aaa\u4f60\u80af\u5b9a\u9084\u77e5\u9053\u5f88\u591a\u6771\u897f\uff01",
                    "{\u93e1\u6708}\u54ce\u5440\uff01\u771f\u7684\u4e0d\u80fd\u518d\u8aaa\u4e86\uff01\u518d\u5f8c\u4f86\u5c31\u8981\u5c11\u723a\u4f60\u81ea\u5df1\u627e\u4e86\uff01",
                    "{\u590f\u6708}\u6c92\u610f\u601d\uff01\uff01\u6211\u9084\u662f\u5148\u53bb\u627e\u9470\u5319\u5427\uff01"
                };
                flags[0] = 1;
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
                return;
            }
            if(flags[0] == 2){
                messages = new String[]{
                    "{\u590f\u6708}\u662f\u4e0d\u662f\u9019\u628a\u9470\u5319\uff1f\uff1f",
                    "{\u93e1\u6708}\u61c9\u8a72\u662f\u5427\uff0c\u9019\u66f8\u623f\u61c9\u8a72\u4e0d\u6703\u518d\u6709\u7b2c\u4e8c\u628a\u9470\u5319\u7684\u4e86\u3002",
                    "{\u590f\u6708}\u90a3\u597d\u6211\u5df2\u7d93\u627e\u5230\u9470\u5319\u4e86\uff0c\u544a\u8a34\u6211\u6ac3\u5b50\u5728\u90a3\u88cf\u5427\uff01\uff01",
                    "{\u93e1\u6708}\u4e0d\u53ef\u80fd\u7684\uff0c\u518d\u8aaa\u4e0b\u53bb\uff0c\u6211\u5c31\u6703\u72af\u898f\u4e86\uff01\uff01\u5c11\u723a\u4f60\u53ef\u80fd\u6703\u56e0\u6b64\u88ab\u9a45\u9010\u51fa\u53bb\u90a3\uff01\uff01\u6211\u9019\u4e5f\u662f\u70ba\u4e86\u4f60\u597d\u554a\u3002",
                    "{\u590f\u6708}\u54fc\uff01\uff01\u6211\u53bb\u627e\u6642\u7483\u5c0f\u59d0\u6253\u807d\u53bb\uff01\uff01\u5979\u53ef\u6bd4\u4f60\u597d\u8aaa\u8a71\u591a\u4e86\uff01\uff01",
                    "{\u93e1\u6708}\u5c11\u723a\uff01\uff01"
                };
                flags[0] = 3;
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
                return;
            }
            // Stage 5 moves on through advanceStage instead of a dialogue.
            if(flags[0] == 5){
                advanceStage();
            }
        }
    }
    /**
     * Warehouse stages through the tile-3 row facing 2: 0 to 1, 2 to 3, and advanceStage at 6.
     * Stages 1 and 3 change elsewhere.
     */
    private void checkCourtEvents() {
        // Reads row plrPixelY/4 - 1, columns plrPixelX/4 to plrPixelX/4 + 3, so plrPixelY must be at least 4 and
        // plrPixelX/4 + 3 must lie inside the row. The three ORed pairs hold unless two neighbouring
        // cells both differ from 3. Cells 3,0,3,0 pass and 0,0,3,3 fail.
        if ((collisionMap[plrPixelY / 4 - 1][plrPixelX / 4] == 3 || collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == 3) && 
        (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == 3 || collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == 3) && 
        (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == 3 || collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 3] == 3) && 
        actor.getDirection() == 2) {
            // Each dialogue line passes through extractSpeaker only when it becomes the current
            // line.
            if(flags[0] == 0){
                messages = new String[]{
                    "{\u590f\u6708}\u6c34\u7dd2\u5c0f\u59d0\u70ba\u4ec0\u9ebc\u6703\u559c\u6b61\u9019\u500b\u7403\u5834\u90a3\uff1f",
                    "{\u6c34\u7dd2}\u6069\uff0c\u4e5f\u6c92\u4ec0\u9ebc\u4e86\uff0c\u53ea\u662f\u5c0f\u6642\u5019\u5c31\u7d93\u5e38\u5728\u9019\u88cf\u73a9\uff0c\u6240\u4ee5\u5c0d\u9019\u88cf\u7684\u611f\u60c5\u6bd4\u8f03\u6df1\u5427\u3002",
                    "{\u590f\u6708}\u54e6\uff0c\u9019\u6a23\u554a\uff01",
                    "{\u6c34\u7dd2}\u4e0d\u8981\u8aaa\u9019\u4e9b\u4e86\uff0c\u5c11\u723a\u4f60\u9084\u662f\u5feb\u4e9b\u627e\u6771\u897f\u5427\u3002",
                    "{\u590f\u6708}\u6211\u4e5f\u60f3\u554a\uff0c\u53ef\u662f\u4f60\u4e5f\u770b\u5230\u4e86\u9019\u88cf\u96d6\u7136\u5927\u4f46\u662f\u5168\u662f\u8349\u576a\uff0c\u96e3\u9053\u8981\u6211\u627e\u500b\u9435\u9341\u628a\u9019\u88cf\u7684\u8349\u5730\u90fd\u7d66\u7ffb\u904e\u4f86\u55ce\uff1f\uff1f",
                    "{\u6c34\u7dd2}\u5343\u842c\u4e0d\u8981\u554a\uff01\u5176\u5be6\u5c11\u723a\u4f60\u8981\u627e\u7684\u6771\u897f\u6839\u672c\u5c31\u4e0d\u5728\u9019\u88cf\uff0c\u61c9\u8a72\u662f\u5728\u5009\u5eab\u88cf\u3002",
                    "{\u590f\u6708}\u600e\u9ebc\u53c8\u662f\u5009\u5eab\u554a\uff01\uff01",
                    "{\u6c34\u7dd2}\u5c11\u723a\u4f60\u53ef\u5343\u842c\u5225\u548c\u4ed6\u5011\u8aaa\u662f\u6211\u544a\u8a34\u4f60\u7684\u554a\uff0c\u6211\u9019\u53ef\u662f\u56b4\u91cd\u72af\u898f\u4e86\u554a\uff01",
                    "{\u590f\u6708}\u77e5\u9053\u4e86\uff01\u77e5\u9053\u4e86\uff01\uff01"
                };
                flags[0] = 1;
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
                return;
            }
            if(flags[0] == 2){
                messages = new String[]{
                    "{\u590f\u6708}\u6c34\u7dd2\u5c0f\u59d0\u6211\u53c8\u4f86\u4e86\u3002",
                    "{\u6c34\u7dd2}\u600e\u9ebc\u6771\u897f\u9019\u9ebc\u5feb\u5c31\u627e\u5230\u4e86\uff1f\uff1f",
                    "{\u590f\u6708}\u600e\u9ebc\u53ef\u80fd\u90a3\uff01\uff01\u6211\u4f86\u53ea\u662f\u60f3\u78ba\u5b9a\u4e00\u4e9b\u4e8b\u60c5\u3002",
                    "{\u6c34\u7dd2}\u4ec0\u9ebc\u4e8b\uff0c\u6211\u544a\u8a34\u4f60\u7684\u5df2\u7d93\u5f88\u591a\u4e86\uff0c\u4e0d\u80fd\u518d\u544a\u8a34\u4f60\u5225\u7684\u4e86\uff0c\u9019\u6a23\u7684\u8a71\u3002\u3002\u3002\u3002\u3002\u3002",
                    "{\u590f\u6708}\u90a3\u597d\u5427\uff0c\u6211\u53bb\u554f\u5225\u4eba\uff0c\u4ed6\u5011\u8981\u662f\u554f\u6211\u600e\u9ebc\u77e5\u9053\u6771\u897f\u5728\u5009\u5eab\u7684\u6211\u5c31\u8aaa\u662f\u6c34\u7dd2\u5c0f\u59d0\u544a\u8a34\u6211\u7684\u3002",
                    "{\u6c34\u7dd2}\u4f60\uff01\uff01",
                    "{\u590f\u6708}\u5475\u5475\uff0c\u6211\u4e5f\u6c92\u6709\u5225\u7684\uff0c\u5c31\u662f\u6211\u5728\u5009\u5eab\u627e\u5230\u4e86\u4e00\u500b\u88ab\u91d8\u6b7b\u7684\u7bb1\u5b50\uff0c\u6211\u53ea\u662f\u60f3\u78ba\u8a8d\u4e00\u4e0b\u9019\u6b21\u8981\u6211\u627e\u7684\u6771\u897f\u662f\u4e0d\u662f\u5728\u90a3\u7bb1\u5b50\u88cf\uff0c\u9084\u6709\u600e\u9ebc\u6253\u958b\u90a3\u7bb1\u5b50\u3002",
                    "{\u6c34\u7dd2}\u6c92\u6cd5\u767c\u554a\uff0c\u6771\u897f\u78ba\u5be6\u5c31\u5728\u90a3\u7bb1\u5b50\u88cf\uff0c\u81f3\u65bc\u6253\u958b\u7bb1\u5b50\u9019\u7a2e\u4e8b\u60c5\u4f60\u61c9\u8a72\u53bb\u554f\u554f\u5a23\u611b\uff0c\u5c0d\u65bc\u9019\u7a2e\u4e8b\u60c5\u5979\u6bd4\u8f03\u5728\u884c\u3002",
                    "{\u590f\u6708}\u5495\uff01\u8981\u53bb\u554f\u54ea\u500b\u715e\u661f\uff1f\uff1f\u597d\u5427\uff0c\u6211\u53bb\u8a66\u8a66\u3002"
                };
                flags[0] = 3;
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
                return;
            }
            // Here the stage advances at 6, not 5 as in the bookroom.
            if(flags[0] == 6){
                advanceStage();
            }

        }

    }

    /**
     * In stage 51, facing a matching cell above or below plays the knife dialogue once. flags[1]
     * marks it done. flags[0] stays at 1.
     */
    private void checkKnifeEvents() {
       
        if (actor.getDirection() == 2) {
            // The flags[1] != 1 test blocks a replay while the stage is still 1.
            if (hitTileAbove(3) && game.destination == 51 && flags[0] == 1 && flags[1]!= 1 ) {
                messages = new String[]{
                    "{\u590f\u6708}\u9019\u628a\u5200\u770b\u4f86\u5408\u9069\uff01\u4f60\u9019\u7834\u76d2\u5b50\u770b\u6211\u600e\u9ebc\u6536\u62fe\u4f60\uff01\uff01",
                    "\u590f\u6708\u7528\u5200\u958b\u59cb\u5728\u76d2\u5b50\u7684\u7e2b\u9699\u8655\u64ac\u52d5\uff0c\u7a81\u7136\u5200\u5b50\u6ed1\u812b\uff0c\u628a\u590f\u6708\u7684\u624b\u524c\u958b\u4e00\u500b\u5927\u6d1e\u3002",
                    "{\u590f\u6708}\u8981\u547d\u554a\uff01\uff01\u9019\u9ebc\u591a\u8840\uff0c\u4e00\u5b9a\u8981\u5148\u5305\u7d2e\u4e00\u4e0b\u4e86\uff01\uff01\u5f97\u8d95\u7dca\u53bb\u6c34\u7dd2\u7684\u623f\u9593\u627e\u4ed6\u5e6b\u5fd9\u5305\u7d2e\uff01"
                };
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
                // Set last, after the dialogue is queued, so the check above blocks later calls.
                flags[1] = 1;
                return;
            }
        }else if(actor.getDirection() == 0){
            // Same as facing 2 but checks the cells below. Nothing follows this branch, so it
            // needs no return.
            if(hitTileBelow(3) && game.destination == 51 && flags[0] == 1 && flags[1]!= 1)
            {
                messages = new String[]{
                    "{\u590f\u6708}\u9019\u628a\u5200\u770b\u4f86\u5408\u9069\uff01\u4f60\u9019\u7834\u76d2\u5b50\u770b\u6211\u600e\u9ebc\u6536\u62fe\u4f60\uff01\uff01",
                    "\u590f\u6708\u7528\u5200\u958b\u59cb\u5728\u76d2\u5b50\u7684\u7e2b\u9699\u8655\u64ac\u52d5\uff0c\u7a81\u7136\u5200\u5b50\u6ed1\u812b\uff0c\u628a\u590f\u6708\u7684\u624b\u524c\u958b\u4e00\u500b\u5927\u6d1e\u3002",
                    "{\u590f\u6708}\u8981\u547d\u554a\uff01\uff01\u9019\u9ebc\u591a\u8840\uff0c\u4e00\u5b9a\u8981\u5148\u5305\u7d2e\u4e00\u4e0b\u4e86\uff01\uff01\u5f97\u8d95\u7dca\u53bb\u6c34\u7dd2\u7684\u623f\u9593\u627e\u4ed6\u5e6b\u5fd9\u5305\u7d2e\uff01"
                };
                // lineIndex must be below 3 for this array.
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
                flags[1] = 1;
            }
        }
        
    }

    // Picks the story dialogue for what the player is facing in the current scene.
    private void checkWarehouseEvents() {
        // Each direction value is paired with one neighbour test: 2 with hitTileAbove, 0 with
        // hitTileBelow, 4 with hitTileLeft and 6 with hitTileRight. Any other direction skips
        // straight to the tile-8 check.
        if (actor.getDirection() == 2) {
            // Direction 2 inverts the test the other directions use. The stage 51 check runs only
            // when none of tiles 3, 4, 5, 6, 9 or 10 is above, and the shared fallback below runs
            // when any of them is.
            if (!hitTileAbove(3) && !hitTileAbove(4) && !hitTileAbove(5) && !hitTileAbove(6) && !hitTileAbove(9) && !hitTileAbove(10)) {
                // Tile 7 outside stage 51 leaves messages and messageShown as they were.
                if (hitTileAbove(7) && game.destination == 51) {
                    // The first visit sets flags[0] to 1, and every later visit gets the one-line
                    // reply instead.
                    if (flags[0] != 1) {
                        messages = new String[3];
                        messages[0] = "{\u590f\u6708}\u9019\u756b\u770b\u8d77\u4f86\u602a\u602a\u7684\uff0c\u6703\u4e0d\u6703\u6709\u4ec0\u9ebc\u6a5f\u95dc\u90a3\uff01\uff01";
                        messages[1] = "\u590f\u6708\u628a\u756b\u6380\u958b\uff0c\u767c\u73fe\u756b\u7684\u5f8c\u9762\u6709\u4e00\u500b\u6697\u683c\u3002\u88cf\u9762\u6709\u500b\u4e0a\u4e86\u9396\u7684\u76d2\u5b50\u3002";
                        messages[2] = "{\u590f\u6708}\u6069\uff0c\u6771\u897f\u61c9\u8a72\u5c31\u5728\u9019\u88cf\u4e86\u5427\uff01\uff01\u53ef\u662f\u9019\u76d2\u5b50\u8981\u600e\u9ebc\u6253\u958b\u90a3\uff01\uff01\u5be6\u5728\u4e0d\u884c\u6211\u5c31\u627e\u628a\u5200\u628a\u9019\u76d2\u5b50\u64ac\u958b\uff01\u5c0d\uff0c\u5148\u53bb\u9910\u5ef3\u627e\u628a\u5200\u8a66\u8a66\u3002";
                        flags[0] = 1;
                    } else {
                        messages = new String[1];
                        messages[0] = "\u6697\u683c\u88cf\u4ec0\u9ebc\u90fd\u6c92\u6709\u4e86\u3002";
                    }
                    // Only the line at game.lineIndex is passed through extractSpeaker.
                    // game.lineIndex must be below the length of the array just built, for example
                    // 0 for a one-line array, or this throws.
                    messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                    // messageShown is set only on paths that built a new messages array. Paths
                    // that change nothing leave it at its previous value.
                    messageShown = true;
                }
            } else {
                messages = new String[1];
                // This fallback line stays in place whenever none of the scene-specific cases
                // below replaces it.
                messages[0] = "{\u590f\u6708}\u9019\u88cf\u61c9\u8a72\u6c92\u6709\u4ec0\u9ebc\u6211\u9700\u8981\u7684\u6771\u897f\uff0c\u9084\u662f\u8d95\u5feb\u627e\u6771\u897f\u8981\u7dca\uff01";
                if (game.destination == 52) {
                    // flags[1] == 0 makes this a one-time event. Both flags[1] and flags[2] become
                    // 1, and flags[2] later unlocks the stage advance at the tile-8 check.
                    if (hitTileAbove(3) && flags[0] == 2 && flags[1] == 0) {
                        messages = null;
                        messages = new String[4];
                        messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                        messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                        messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                        messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                        flags[1] = 1;
                        flags[2] = 1;
                    }
                } else if (game.destination == 53) {
                    if (hitTileAbove(5)) {
                        // A flags[0] of 1 or 2 moves the story to 2, and a value of 5 moves it to
                        // 6. Any other value keeps the fallback line and leaves flags[0]
                        // unchanged.
                        if (flags[0] != 1 && flags[0] != 2) {
                            if (flags[0] == 5) {
                                messages = null;
                                messages = new String[2];
                                messages[0] = "{\u590f\u6708}\u53ef\u60e1\u7684\u76d2\u5b50\u842c\u60e1\u7684\u91d8\u5b50\uff0c\u8b93\u6211\u590f\u6708\u5927\u795e\u4f86\u5be9\u5224\u4f60\u5011\u628a\uff01\uff01";
                                messages[1] = "\u590f\u6708\u4f7f\u7528\u9318\u5b50\u548c\u92f8\u689d\u82b1\u4e86\u534a\u5929\u7d42\u65bc\u6253\u958b\u4e86\u7bb1\u5b50\u3002";
                                flags[0] = 6;
                            }
                        } else {
                            messages = null;
                            messages = new String[2];
                            messages[0] = "{\u590f\u6708}\u5176\u4ed6\u7684\u5730\u65b9\u4e5f\u6c92\u6709\u4ec0\u9ebc\u5947\u602a\u7684\uff0c\u5c31\u662f\u9019\u7bb1\u5b50\u4e00\u76f4\u88ab\u91d8\u6b7b\u7684\uff0c\u770b\u4f86\u6771\u897f\u5c31\u5728\u9019\u88cf\u4e86\uff01\uff01\u5f97\u627e\u500b\u6771\u897f\u628a\u9019\u500b\u7bb1\u5b50\u6253\u958b\u624d\u53ef\u4ee5\u554a\u3002";
                            messages[1] = "{\u590f\u6708}\u9084\u662f\u5148\u53bb\u554f\u554f\u6c34\u7dd2\u5427\uff0c\u770b\u4f86\u9019\u4e9b\u5973\u50d5\u88cf\u5c31\u4ed6\u80fd\u5e6b\u4e0a\u6211\u3002";
                            flags[0] = 2;
                        }
                    } else if (hitTileAbove(4) && flags[0] == 4) {
                        messages = null;
                        messages = new String[1];
                        messages[0] = "{\u590f\u6708}\u539f\u4f86\u5de5\u5177\u90fd\u5728\u9019\u88cf\u554a\uff0c\u5bb3\u5f97\u6211\u515c\u4e86\u9019\u9ebc\u4e00\u5927\u5708\uff0c\u4e0d\u904e\u4e5f\u597d\u5a23\u611b\u5c0f\u59d0\u548c\u6211\u7684\u95dc\u4fc2\u4e5f\u6709\u4e86\u8f49\u6a5f\u4e86\uff0c\u4e5f\u7b97\u662f\u597d\u4e8b\u5427\uff01\uff01OK\u62ff\u5230\u5de5\u5177\u4e86\uff0c\u8d95\u7dca\u958b\u5de5\u5427\uff01\uff01";
                        flags[0] = 5;
                    }
                } else if (game.destination == 54 && hitTileAbove(6) && flags[0] == 4) {
                    messages = null;
                    messages = new String[2];
                    messages[0] = "{\u590f\u6708}\u5c31\u662f\u9019\u500b\u6ac3\u5b50\u4e86\uff01\u9470\u5319\u548c\u9396\u5b54\u6b63\u597d\u914d\u5c0d\uff0c\u54c8\u54c8\uff0c\u9019\u6b21\u7e3d\u7b97\u6709\u53ef\u4ee5\u904e\u95dc\u4e86\uff01\uff01";
                    messages[1] = "\u590f\u6708\u7528\u9470\u5319\u6253\u958b\u6ac3\u5b50\uff0c\u53d6\u51fa\u6ac3\u5b50\u88cf\u7684\u6771\u897f\u3002";
                    flags[0] = 5;
                }
                // The same rule applies here: game.lineIndex has to fit the array chosen by the
                // branches, which may be 1, 2 or 4 lines long.
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
            }
        } else if (actor.getDirection() == 0) {
            // Directions 0, 4 and 6 repeat the stage 52 and 53 logic using hitTileBelow,
            // hitTileLeft and hitTileRight. A change to one branch has to be copied into the
            // others to keep them in step.
            if (hitTileBelow(3) || hitTileBelow(4) || hitTileBelow(5) || hitTileBelow(6) || hitTileBelow(9) || hitTileBelow(10)) {
                messages = new String[1];
                messages[0] = "{\u590f\u6708}\u9019\u88cf\u61c9\u8a72\u6c92\u6709\u4ec0\u9ebc\u6211\u9700\u8981\u7684\u6771\u897f\uff0c\u9084\u662f\u8d95\u5feb\u627e\u6771\u897f\u8981\u7dca\uff01";
                if (game.destination == 52) {
                    if (hitTileBelow(3) && flags[0] == 2 && flags[1] == 0) {
                        messages = null;
                        messages = new String[4];
                        messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                        messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                        messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                        messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                        flags[2] = 1;
                        flags[1] = 1;
                    }
                } else if (game.destination == 53) {
                    // Stage 53 checks tile 5 before tile 4, so when both are found only the tile 5
                    // case runs.
                    if (hitTileBelow(5)) {
                        if (flags[0] != 1 && flags[0] != 2) {
                            if (flags[0] == 5) {
                                messages = null;
                                messages = new String[2];
                                messages[0] = "{\u590f\u6708}\u53ef\u60e1\u7684\u76d2\u5b50\u842c\u60e1\u7684\u91d8\u5b50\uff0c\u8b93\u6211\u590f\u6708\u5927\u795e\u4f86\u5be9\u5224\u4f60\u5011\u5427\uff01\uff01";
                                messages[1] = "\u590f\u6708\u4f7f\u7528\u9318\u5b50\u548c\u92f8\u689d\u82b1\u4e86\u534a\u5929\u7d42\u65bc\u6253\u958b\u4e86\u7bb1\u5b50\u3002";
                                flags[0] = 6;
                            }
                        } else {
                            messages = null;
                            messages = new String[2];
                            messages[0] = "{\u590f\u6708}\u5176\u4ed6\u7684\u5730\u65b9\u4e5f\u6c92\u6709\u4ec0\u9ebc\u5947\u602a\u7684\uff0c\u5c31\u662f\u9019\u7bb1\u5b50\u4e00\u76f4\u88ab\u91d8\u6b7b\u7684\uff0c\u770b\u4f86\u6771\u897f\u5c31\u5728\u9019\u88cf\u4e86\uff01\uff01\u5f97\u627e\u500b\u6771\u897f\u628a\u9019\u500b\u7bb1\u5b50\u6253\u958b\u624d\u53ef\u4ee5\u554a\u3002";
                            messages[1] = "{\u590f\u6708}\u9084\u662f\u5148\u53bb\u554f\u554f\u6c34\u7dd2\u5427\uff0c\u770b\u4f86\u9019\u4e9b\u5973\u50d5\u88cf\u5c31\u4ed6\u80fd\u5e6b\u4e0a\u6211\u3002";
                            flags[0] = 2;
                        }
                    } else if (hitTileBelow(4) && flags[0] == 4) {
                        messages = null;
                        messages = new String[1];
                        messages[0] = "{\u590f\u6708}\u539f\u4f86\u5de5\u5177\u90fd\u5728\u9019\u88cf\u554a\uff0c\u5bb3\u5f97\u6211\u515c\u4e86\u9019\u9ebc\u4e00\u5927\u5708\uff0c\u4e0d\u904e\u4e5f\u597d\u5a23\u611b\u5c0f\u59d0\u548c\u6211\u7684\u95dc\u4fc2\u4e5f\u6709\u4e86\u8f49\u6a5f\u4e86\uff0c\u4e5f\u7b97\u662f\u597d\u4e8b\u5427\uff01\uff01OK\u62ff\u5230\u5de5\u5177\u4e86\uff0c\u8d95\u7dca\u958b\u5de5\u5427\uff01\uff01";
                        flags[0] = 5;
                    }
                }
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
            }
        } else if (actor.getDirection() == 4) {
            if (hitTileLeft(3) || hitTileLeft(4) || hitTileLeft(5) || hitTileLeft(6) || hitTileLeft(9) || hitTileLeft(10)) {
                messages = new String[1];
                messages[0] = "{\u590f\u6708}\u9019\u88cf\u61c9\u8a72\u6c92\u6709\u4ec0\u9ebc\u6211\u9700\u8981\u7684\u6771\u897f\uff0c\u9084\u662f\u8d95\u5feb\u627e\u6771\u897f\u8981\u7dca\uff01";
                if (game.destination == 52) {
                    if (hitTileLeft(3) && flags[0] == 2 && flags[1] == 0) {
                        messages = null;
                        messages = new String[4];
                        messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                        messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                        messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                        messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                        flags[2] = 1;
                        flags[1] = 1;
                    }
                } else if (game.destination == 53) {
                    if (hitTileLeft(5)) {
                        if (flags[0] != 1 && flags[0] != 2) {
                            if (flags[0] == 5) {
                                messages = null;
                                messages = new String[2];
                                messages[0] = "{\u590f\u6708}\u53ef\u60e1\u7684\u76d2\u5b50\u842c\u60e1\u7684\u91d8\u5b50\uff0c\u8b93\u6211\u590f\u6708\u5927\u795e\u4f86\u5be9\u5224\u4f60\u5011\u5427\uff01\uff01";
                                messages[1] = "\u590f\u6708\u4f7f\u7528\u9318\u5b50\u548c\u92f8\u689d\u82b1\u4e86\u534a\u5929\u7d42\u65bc\u6253\u958b\u4e86\u7bb1\u5b50\u3002";
                                flags[0] = 6;
                            }
                        } else {
                            messages = null;
                            messages = new String[2];
                            messages[0] = "{\u590f\u6708}\u5176\u4ed6\u7684\u5730\u65b9\u4e5f\u6c92\u6709\u4ec0\u9ebc\u5947\u602a\u7684\uff0c\u5c31\u662f\u9019\u7bb1\u5b50\u4e00\u76f4\u88ab\u91d8\u6b7b\u7684\uff0c\u770b\u4f86\u6771\u897f\u5c31\u5728\u9019\u88cf\u4e86\uff01\uff01\u5f97\u627e\u500b\u6771\u897f\u628a\u9019\u500b\u7bb1\u5b50\u6253\u958b\u624d\u53ef\u4ee5\u554a\u3002";
                            messages[1] = "{\u590f\u6708}\u9084\u662f\u5148\u53bb\u554f\u554f\u6c34\u7dd2\u5427\uff0c\u770b\u4f86\u9019\u4e9b\u5973\u50d5\u88cf\u5c31\u4ed6\u80fd\u5e6b\u4e0a\u6211\u3002";
                            flags[0] = 2;
                        }
                    } else if (hitTileLeft(4) && flags[0] == 4) {
                        messages = null;
                        messages = new String[1];
                        messages[0] = "{\u590f\u6708}\u539f\u4f86\u5de5\u5177\u90fd\u5728\u9019\u88cf\u554a\uff0c\u5bb3\u5f97\u6211\u515c\u4e86\u9019\u9ebc\u4e00\u5927\u5708\uff0c\u4e0d\u904e\u4e5f\u597d\u5a23\u611b\u5c0f\u59d0\u548c\u6211\u7684\u95dc\u4fc2\u4e5f\u6709\u4e86\u8f49\u6a5f\u4e86\uff0c\u4e5f\u7b97\u662f\u597d\u4e8b\u5427\uff01\uff01OK\u62ff\u5230\u5de5\u5177\u4e86\uff0c\u8d95\u7dca\u958b\u5de5\u5427\uff01\uff01";
                        flags[0] = 5;
                    }
                }
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
            }
        } else if (actor.getDirection() == 6 && (hitTileRight(3) || hitTileRight(4) || hitTileRight(5) || hitTileRight(6) || hitTileRight(9) || hitTileRight(10))) {
            messages = new String[1];
            messages[0] = "{\u590f\u6708}\u9019\u88cf\u61c9\u8a72\u6c92\u6709\u4ec0\u9ebc\u6211\u9700\u8981\u7684\u6771\u897f\uff0c\u9084\u662f\u8d95\u5feb\u627e\u6771\u897f\u8981\u7dca\uff01";
            if (game.destination == 52) {
                if (hitTileRight(3) && flags[0] == 2 && flags[1] == 0) {
                    messages = null;
                    messages = new String[4];
                    messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                    messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                    messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                    messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                    flags[2] = 1;
                    flags[1] = 1;
                }
            } else if (game.destination == 53) {
                if (hitTileRight(5)) {
                    if (flags[0] != 1 && flags[0] != 2) {
                        if (flags[0] == 5) {
                            messages = null;
                            messages = new String[2];
                            messages[0] = "{\u590f\u6708}\u53ef\u60e1\u7684\u76d2\u5b50\u842c\u60e1\u7684\u91d8\u5b50\uff0c\u8b93\u6211\u590f\u6708\u5927\u795e\u4f86\u5be9\u5224\u4f60\u5011\u5427\uff01\uff01";
                            messages[1] = "\u590f\u6708\u4f7f\u7528\u9318\u5b50\u548c\u92f8\u689d\u82b1\u4e86\u534a\u5929\u7d42\u65bc\u6253\u958b\u4e86\u7bb1\u5b50\u3002";
                            flags[0] = 6;
                        }
                    } else {
                        messages = null;
                        messages = new String[2];
                        messages[0] = "{\u590f\u6708}\u5176\u4ed6\u7684\u5730\u65b9\u4e5f\u6c92\u6709\u4ec0\u9ebc\u5947\u602a\u7684\uff0c\u5c31\u662f\u9019\u7bb1\u5b50\u4e00\u76f4\u88ab\u91d8\u6b7b\u7684\uff0c\u770b\u4f86\u6771\u897f\u5c31\u5728\u9019\u88cf\u4e86\uff01\uff01\u5f97\u627e\u500b\u6771\u897f\u628a\u9019\u500b\u7bb1\u5b50\u6253\u958b\u624d\u53ef\u4ee5\u554a\u3002";
                        messages[1] = "{\u590f\u6708}\u9084\u662f\u5148\u53bb\u554f\u554f\u6c34\u7dd2\u5427\uff0c\u770b\u4f86\u9019\u4e9b\u5973\u50d5\u88cf\u5c31\u4ed6\u80fd\u5e6b\u4e0a\u6211\u3002";
                        flags[0] = 2;
                    }
                } else if (hitTileRight(4) && flags[0] == 4) {
                    messages = null;
                    messages = new String[1];
                    messages[0] = "{\u590f\u6708}\u539f\u4f86\u5de5\u5177\u90fd\u5728\u9019\u88cf\u554a\uff0c\u5bb3\u5f97\u6211\u515c\u4e86\u9019\u9ebc\u4e00\u5927\u5708\uff0c\u4e0d\u904e\u4e5f\u597d\u5a23\u611b\u5c0f\u59d0\u548c\u6211\u7684\u95dc\u4fc2\u4e5f\u6709\u4e86\u8f49\u6a5f\u4e86\uff0c\u4e5f\u7b97\u662f\u597d\u4e8b\u5427\uff01\uff01OK\u62ff\u5230\u5de5\u5177\u4e86\uff0c\u8d95\u7dca\u958b\u5de5\u5427\uff01\uff01";
                    flags[0] = 5;
                }
            }
            messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
            messageShown = true;
        }
        // This runs after the direction checks, so when it matches it replaces any lines chosen
        // above in the same call. Both coordinates are divided by 4 to index the map. It looks one
        // row above the player across columns c to c+3, where c = plrPixelX / 4. The three pairs
        // pass when, for example, columns c+1 and c+2 both hold 8. With plrPixelX = 40 and plrPixelY =
        // 20, that is row 4, columns 11 and 12. plrPixelY must be at least 4 and c+3 must lie inside
        // the row, or the lookup throws ArrayIndexOutOfBoundsException.
        if (((collisionMap[plrPixelY / 4 - 1][plrPixelX / 4] == 8) || (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == 8))
                && ((collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == 8) || (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == 8))
                && ((collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == 8) || (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 3] == 8))
                && (actor.getDirection() == 2)) {
            // Once flags[2] is 1 (set by the stage 52 box event), this spot moves the stage on
            // instead of showing lines. The early return leaves messages and messageShown
            // untouched on that path.
            if (flags[2] == 1) {
                advanceStage();
                return;
            }
            messages = new String[4];
            messages[0] = "{\u590f\u6708}\u9019\u9ebc\u591a\u96dc\u7269\u554a\uff01\u8981\u6e05\u7406\u5b8c\u9019\u4e9b\u96dc\u7269\u8981\u7b49\u5230\u4ec0\u9ebc\u6642\u5019\u554a\uff01\uff01";
            messages[1] = "{\u6642\u7483}\u5176\u5be6\u6211\u662f\u5f88\u60f3\u5e6b\u4f60\u7684\uff0c\u53ef\u8981\u662f\u88ab\u4ed6\u5011\u767c\u73fe\u90a3\u6211\u5011\u5c31\u90fd\u6158\u4e86\u3002";
            messages[2] = "{\u590f\u6708}\u600e\u9ebc\u500b\u6158\u6cd5\uff0c\u96e3\u9053\u8981\u903c\u6211\u5011\u5169\u500b\u7d50\u5a5a\u4e0d\u6210\uff1f";
            messages[3] = "{\u6642\u7483}\u8a0e\u53ad\u5566\uff01\u8001\u723a\u53ea\u662f\u8aaa\u6771\u897f\u5c31\u5728\u9019\u5009\u5eab\uff0c\u4f60\u9084\u662f\u81ea\u5df1\u8d95\u5feb\u627e\u5427\uff01";
            messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
            messageShown = true;
        }
    }
    int cameraX;

    private void checkBoxEvent() {
        // flags[0] goes from 0 to 1 here, so this dialogue plays once. If the tile check below
        // also matches in the same call, its messages replace these.
        if (actor.getDirection() == 2 && hitTileAbove(4) && this.game.destination == 52 && this.flags[0] == 0) {
            this.messages = new String[]{"{夏月}這次要找的東西真簡單啊！！就在這櫥櫃裏！！哈哈這測驗真是手到擒來啊！！", "夏月從櫥櫃裏取出一個精美的盒子，但是盒子同樣被鎖住了。", "{夏月}不是吧！！又是個帶鎖的盒子！怎麼我外公以前是幹鎖匠起家的嗎！！"};
            // Only the line at lineIndex goes through extractSpeaker; the other entries keep their
            // "{...}" prefix.
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
            this.flags[0] = 1;
        }
        // Needs plrPixelY of at least 4 and plrPixelX/4+3 inside the row. Among the four cells of the row
        // above, each neighbouring pair must hold a 6, so cells 1 and 2 both being 6 is enough.
        if ((this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4] == 6 || this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 6) && (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 6 || this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 6) && (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 6 || this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 3] == 6) && this.actor.getDirection() == 2 && this.game.destination == 52) {
            // Order matters: each branch returns, so the flags[1] check is reached only when
            // flags[0] is neither 0 nor 2, or flags[2] is 1.
            if ((this.flags[0] == 0 || this.flags[0] == 2) && this.flags[2] != 1) {
                this.messages = new String[]{"{夏月}怎麼，好像我欠了你很多錢似的！！為什麼老是對我這麼冷淡？？", "{鵜愛}有嗎？？我對誰都是這樣！！", "{夏月}哎，我還是先去找東西吧！！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
                return;
            }
            if (this.flags[1] == 0) {
                this.messages = new String[]{"{夏月}有沒有什麼提示？關於這盒子的？？", "{鵜愛}沒有！", "{夏月}這怎麼可能那！！不是說那次都有提示的嗎！！你這分明是在刁難我！", "{鵜愛}沒有關於這盒子的提示，老爺只是告訴過我廚房的秘密其實也在倉庫裏。", "{夏月}這不就是提示嗎！！我這去倉庫看看去。"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
                // Moves flags[0] to 2, so later visits show the first branch again until flags[2]
                // becomes 1.
                this.flags[0] = 2;
                return;
            }
            if (this.flags[2] == 1) {
                // flags[3] is set before the dialogue, and on every pass that reaches here with
                // flags[2] equal to 1.
                this.flags[3] = 1;
                this.messages = new String[]{"{夏月}我在倉庫找了半天隻找到這些。", "夏月把箱子和鑰匙展示給娣愛。", "{夏月}這鑰匙和著箱子也不是配套的啊！！", "{鵜愛}你開始不是找到個箱子嗎？？用這個鑰匙開那盒子試過嗎！", "{夏月}啊！！呵呵！！看來我腦子轉的是沒你們快啊！！", "夏月用鑰匙打開了先前在廚房找到的箱子，箱子裏面又有一把鑰匙。", "{夏月}不用你說！！這個我知道了！這一定是我在倉庫找到的盒子的鑰匙了！！", "夏月使用鑰匙打開了盒子。", "{鵜愛}老爺哪麼精明，你怎麼可能是他的外孫那！", "{夏月}看在你幫我的份上，我不和你計較！！呵呵反正東西都找到了！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
    }

    private void checkHallEvents() {
        // When this returns true, no room event runs at all.
        if (GameCanvas.isTampered7()) {
            return;
        }
        if (this.actor.getDirection() == 2) {
            if (this.hitTileAbove(7)) {
                if (this.game.destination == 50) {
                    if (this.flags[0] == 0) {
                        this.messages = new String[]{"{夏月}哎！這壁爐邊上怎麼還有個小抽屜啊！！", "（打開抽屜，發現一把鑰匙）", "{夏月}這麼小的抽屜肯定不會有信了！！這鑰匙是幹什麼？！先留著看看吧，應該會有用的！！"};
                    }
                    else {
                        this.messages = new String[]{"{夏月}已經沒有什麼可以調查的了。。。"};
                    }
                    // Set on both the first and repeated visits, so the drawer dialogue plays only
                    // once.
                    this.flags[0] = 1;
                }
                else {
                    this.messages = new String[]{"{夏月}已經沒有什麼可以調查的了。。。"};
                }
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
            else if (this.hitTileAbove(10)) {
                this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
        else if (this.actor.getDirection() == 0) {
            if (this.hitTileBelow(10)) {
                this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
        else if (this.actor.getDirection() == 4) {
            if (this.hitTileLeft(8)) {
                if (this.game.destination == 50) {
                    if (this.flags[0] == 0) {
                        this.messages = new String[]{"{夏月}從側面看這樓梯好像有個櫃子，可能東西就在裏面了！！", "（夏月上前要打開櫃子，可是櫃子鎖的很近，沒有鑰匙無法打開。）", "{夏月}這櫃子怎麼鎖的這麼緊！！估計東西就在這裏了！！"};
                    }
                    else {
                        this.messages = new String[]{"{夏月}這鑰匙會不會就是開櫃子用的那！！不管了先試試再說！", "（使用鑰匙打開櫃子，得到最初的信、日記、倉庫的鑰匙）", "{夏月}終於找到了我就說嘛，沒有我辦不成的事！！"};
                        // The cabinet opens only after the drawer has set flags[0]; this records
                        // that it was opened.
                        this.flags[1] = 1;
                    }
                }
                else {
                    this.messages = new String[]{"{夏月}已經沒有什麼可以調查的了。。。"};
                }
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
            else if (this.hitTileLeft(10)) {
                this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
        else if (this.actor.getDirection() == 6 && this.hitTileRight(10)) {
            this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
        }
        // Checked after the direction branches, so a match here overwrites any messages set above.
        if ((this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4] == 9 || this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 9) && (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 9 || this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 9) && (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 9 || this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 3] == 9) && this.actor.getDirection() == 2) {
            this.messages = new String[]{"{夏月}這怎麼找啊！這麼大個屋子，就沒點提示嗎？？", "{時璃}其實老爺的提示已經很明瞭了，東西就在這房間的大廳裏，大廳就這麼大，就是完全找一遍也用不了多少時間吧！！", "{夏月}沒有的事！這麼大的屋子，要找起來非得累吐了血！！", "{時璃}那就得少爺你自己努力了，要麼不要老爺的財產，要麼就找找看吧！！"};
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
        }
    }

    private void checkBedEvent() {
        if (this.actor.getDirection() == 2 && this.hitTileAbove(3)) {
            // Any destination other than 55 gives only the locked message.
            if (this.game.destination != 55) {
                this.messages = new String[]{"{夏月}這個床頭櫃怎還麼被鎖住了，這不是我的房間嗎！！難道又是我那外公的謎題！！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
                return;
            }
            // flags[0] steps 2 to 3 here and 6 to 7 below; any other value shows nothing.
            if (this.flags[0] == 2) {
                this.messages = new String[]{"夏月嘗試打開鎖，但是一直沒有辦法。", "{夏月}這該死的鎖頭怎麼這麼結實。是在不行我就把你撬開！！我就不信打不開的，我這就去找娣愛那裏去借工具去！！"};
                this.flags[0] = 3;
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
                return;
            }
            if (this.flags[0] == 6) {
                this.messages = new String[]{"{夏月}心情有些激動啊，是因為馬上就要擁有這些產業了還是應為可以和這些美女一起朝夕相處了才激動的那？？不管那麼多了！趕快單開看看吧！！", "夏月打開床頭櫃，取出了裏面的東西。"};
                this.flags[0] = 7;
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
    }

    // Event 1 - 水緒事件
    private void runEventOne() {
        // Checks four cells in the row above the player, columns plrPixelX/4 to plrPixelX/4+3. For example,
        // plrPixelX=20 and plrPixelY=36 checks row 8, columns 5 to 8. The three clauses need at least two of
        // these cells to be 3, at offsets 1 and 2, 0 and 2, or 1 and 3, so one trigger cell alone
        // never fires. A plrPixelY below 4 gives row -1 and throws, and so does a row shorter than
        // plrPixelX/4+4.
        if ( (   // 檢查角色是否在事件觸發範圍內
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 3)
        )
        &&(
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 3)
        )
        &&(
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 3] == 3)
        )
        && this.actor.getDirection() == 2 ) {  // 角色面向特定方向
            // 事件內容1
            if ( this.flags[1] == 1 && this.flags[2] == 0  && this.game.destination == 51) {
                // 劇情內容1
                this.messages = new String[]{
                    "{\u6c34\u7dd2}\u4f60\u600e\u9ebc\u9019\u9ebc\u4e0d\u5c0f\u5fc3\u554a\uff01",
                    "{\u590f\u6708}\u9019\u80fd\u602a\u6211\uff0c\u9084\u4e0d\u662f\u56e0\u70ba\u9019\u76d2\u5b50\u9b27\u7684\uff0c\u9084\u662f\u500b\u5bc6\u78bc\u9396\uff0c\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01",
                    "{\u6c34\u7dd2}\u4f60\u6709\u8a66\u904e\u731c\u5bc6\u78bc\u662f\u4ec0\u9ebc\u55ce\uff1f\uff1f",
                    "{\u590f\u6708}\u6c92\u6709\uff0c\u4e00\u76f4\u731c\u9019\u76d2\u5b50\u88cf\u662f\u4ec0\u9ebc\u6771\u897f\uff0c\u90a3\u4e9b\u90fd\u6c92\u4f86\u5f97\u53ca\u60f3\u3002",
                    "{\u6c34\u7dd2}\u6211\u4f86\u8a66\u8a66\u770b\u3002",
                    "{\u590f\u6708}\u597d\u554a\uff01\u597d\u554a\uff01",
                    "\u6c34\u7dd2\u601d\u7d22\u4e86\u534a\u97ff\uff0c\u64a5\u52d5\u4e86\u9396\u982d\uff0c\u8abf\u7bc0\u6578\u5b57\u3002\u8abf\u597d\u5f8c\uff0c\u9396\u982d\u7adf\u7136\u5947\u8de1\u822c\u7684\u958b\u4e86\uff01\uff01",
                    "{\u590f\u6708}\u55e8\uff0c\u539f\u4f86\u4f60\u65e9\u5c31\u77e5\u9053\u5bc6\u78bc\uff01\uff01",
                    "{\u6c34\u7dd2}\u7b28\u86cb\uff0c\u5bc6\u78bc\u5c31\u662f\u4f60\u7684\u751f\u65e5\uff0c\u8001\u723a\u9019\u9ebc\u601d\u5ff5\u4f60\uff0c\u80af\u5b9a\u6703\u7528\u4f60\u7684\u751f\u65e5\u505a\u5bc6\u78bc\u7684\uff01\uff01",
                    "{\u590f\u6708}\u662f\u554a\uff01\uff01\u6709\u9053\u7406\uff01\u6211\u600e\u9ebc\u6c92\u60f3\u5230\u90a3\u3002\u8b1d\u8b1d\u4f60\uff0c\u6c34\u7dd2\uff01\u6211\u53bb\u627e\u6642\u7483\u4e86\u3002"
                };
                // Marks this dialogue as played, so later visits fall through to the else branch.
                this.flags[2] = 1;
            }
            else {
                // Default line, used when no story branch matches. It has one entry, so lineIndex
                // must be 0 whenever it is shown.
                this.messages = new String[]{"{\u6c34\u7dd2}\u9019\u88cf\u662f\u6211\u81ea\u5df1\u7684\u79c1\u4eba\u7a7a\u9593\uff0c\u5c11\u723a\u6c92\u4ec0\u9ebc\u4e8b\u5c31\u5148\u56de\u53bb\u5427\u3002"};
                // Fires only in stage 55 with flags[0] at 4. Moving flags[0] to 5
                // below stops it from repeating.
                if ( this.game.destination == 55 && this.flags[0] == 4 ) {
                    // 劇情內容2
                    this.messages = null;
                    this.messages = new String[]{
                        "{\u590f\u6708}\u6c34\u7dd2\u5c0f\u59d0\uff0c\u6211\u627e\u5230\u6700\u5f8c\u4e00\u5c01\u4fe1\u4e86\uff01\uff01",
                        "{\u6c34\u7dd2}\u771f\u7684\u55ce\uff1f\uff1f\u5feb\u62ff\u4f86\u6211\u770b\u770b\uff01\uff01",
                        "{\u590f\u6708}\u53ea\u662f\u627e\u5230\uff0c\u4f46\u662f\u9084\u6c92\u62ff\u5230\u90a3\uff01\uff01",
                        "{\u6c34\u7dd2}\u4ec0\u9ebc\u610f\u601d\uff1f\uff1f\u4e0d\u660e\u767d\u3002",
                        "{\u590f\u6708}\u6211\u5206\u6790\uff0c\u90a3\u6700\u5f8c\u4e00\u5c01\u4fe1\u61c9\u8a72\u5c31\u5728\u6211\u81e5\u5ba4\u7684\u5e8a\u982d\u6ac3\u88cf\uff0c\u53ef\u662f\u90a3\u6ac3\u5b50\u9396\u7684\u5f88\u56b4\uff0c\u6211\u6253\u4e0d\u958b\u3002\u8981\u627e\u6771\u897f\u64ac\u958b\uff01\uff01\u4f46\u662f\u5a23\u611b\u4e0d\u501f\u7d66\u6211\u5de5\u5177\uff0c\u8aaa\u8981\u4f60\u6279\u51c6\u624d\u53ef\u4ee5\u3002",
                        "{\u6c34\u7dd2}\u4f60\u90a3\u500b\u5e8a\u982d\u6ac3\u554a\uff01\u597d\u50cf\u4e0d\u7528\u64ac\u958b\u7684\uff01\uff01\u6211\u77e5\u9053\u9470\u5319\u5728\u90a3\u88cf\u3002",
                        "{\u590f\u6708}\u771f\u7684\uff1f\uff1f",
                        "{\u6c34\u7dd2}\u662f\u554a\uff0c\u90a3\u500b\u9470\u5319\u5728\u66f8\u623f\u88cf\uff0c\u53ef\u662f\u6211\u4e0d\u77e5\u9053\u5177\u9ad4\u4f4d\u7f6e\u5728\u54ea\u3002",
                        "{\u590f\u6708}\u9019\u5c31\u5920\u4e86\uff0c\u90a3\u6211\u9019\u5c31\u53bb\u66f8\u623f\u627e\u627e\u770b\uff01\uff01"
                    };
                    // Stage 5 is reached only here and only after event two has set stage 4.
                    this.flags[0] = 5;
                }
            }
            // 處理目前顯示的對話行並顯示對話框
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            // Set only after the current line has been processed.
            this.messageShown = true;
        }
    }

    // Event 2 - 娜愛事件
    private void runEventTwo() {
        if ( (   // 檢查角色是否在事件觸發範圍內
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 3)
        )
        &&(
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 3)
        )
        &&(
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 3] == 3)
        )
        && this.actor.getDirection() == 2 )
        {
            // Default line for every visit that matches no story branch, including stage 53 with
            // flags[0] other than 3.
            this.messages = new String[]{"{\u9d5c\u611b}\u9019\u88cf\u662f\u6211\u81ea\u5df1\u7684\u79c1\u4eba\u7a7a\u9593\uff0c\u5c11\u723a\u6c92\u4ec0\u9ebc\u4e8b\u5c31\u5148\u56de\u53bb\u5427\u3002"};
            // Stages 53 and 55 both move flags[0] from 3 to 4, each with its own dialogue. Either one
            // enables event one's stage-55 branch.
            if ( this.game.destination == 53 ) {
                if ( this.flags[0] == 3 ) {
                    // 劇情內容1
                    this.messages = null;
                    this.messages = new String[]{
                        "{\u590f\u6708}\u5a23\u611b\u5c0f\u59d0\uff0c\u6709\u4e9b\u4e8b\u60f3\u8acb\u6559\u4f60\u3002",
                        "{\u9d5c\u611b}\u6709\u4ec0\u9ebc\u4e8b\u76f4\u63a5\u8aaa\u5c31\u662f\uff0c\u4e0d\u8981\u771f\u9ebc\u5a46\u5a46\u5abd\u5abd\u7684\u3002",
                        "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u4e86\uff0c\u5c31\u662f\u60f3\u627e\u4f60\u501f\u500b\u9318\u5b50\u6216\u8005\u92f8\u689d\u4ec0\u9ebc\u7684\u3002",
                        "{\u9d5c\u611b}\u600e\u9ebc\u4f60\u8981\u62c6\u623f\u5b50\u55ce\uff1f\uff1f",
                        "{\u590f\u6708}\u600e\u9ebc\u53ef\u80fd\u90a3\uff0c\u6211\u5728\u5009\u5eab\u627e\u5230\u4e86\u4e00\u500b\u7bb1\u5b50\uff0c\u4f46\u662f\u90fd\u88ab\u91d8\u5b50\u91d8\u6b7b\u4e86\uff0c\u6211\u60f3\u628a\u91d8\u5b50\u8d77\u4e0b\u4f86\u3002",
                        "{\u9d5c\u611b}\u6c92\u6709\uff0c\u597d\u4e0d\u5bb9\u91d8\u4e0a\u7684\u7bb1\u5b50\uff0c\u600e\u9ebc\u53ef\u80fd\u8aaa\u958b\u5c31\u958b\u958b\uff01",
                        "{\u590f\u6708}\u6211\u5c31\u77e5\u9053\u6703\u662f\u9019\u7a2e\u7d50\u679c\uff0c\u597d\u5427\u3002\u6211\u518d\u53bb\u60f3\u5225\u7684\u8fa6\u6cd5\uff01\u5509\uff01\uff01",
                        "{\u9d5c\u611b}\u7b49\u7b49\uff0c\u9318\u5b50\u4ec0\u9ebc\u7684\u597d\u50cf\u5728\u5009\u5eab\uff0c\u5177\u9ad4\u5728\u90a3\u88cf\u6211\u5fd8\u8a18\u4e86\u3002",
                        "{\u590f\u6708}\u54c8\u54c8\uff0c\u7d42\u65bc\u6709\u8f49\u6a5f\u4e86\uff01\uff01\u5a23\u611b\u5c45\u7136\u53ef\u4ee5\u5e6b\u6211\u5fd9\uff01\uff01",
                        "{\u9d5c\u611b}\u597d\u4e86\uff0c\u51fa\u53bb\u5427\uff01\uff01"
                    };
                    // After this, the stage-55 branch below can no longer match, because it also
                    // needs flags[0] at 3.
                    this.flags[0] = 4;
                }
            }
            else if ( this.game.destination == 55 && this.flags[0] == 3 ) {
                // 劇情內容2
                this.messages = null;
                this.messages = new String[]{
                    "{\u590f\u6708}\u5a23\u611b\u5c0f\u59d0\u4e0d\u597d\u610f\u601d\u6253\u64fe\u4e86\uff0c\u6211\u53c8\u4f86\u4e86\uff01\uff01\uff01",
                    "{\u9d5c\u611b}\u9019\u6b21\u53c8\u6709\u4ec0\u9ebc\u4e8b\uff1f",
                    "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u7279\u5225\u7684\u4e86\uff0c\u5c31\u662f\u60f3\u627e\u4f60\u501f\u500b\u5de5\u5177\u3002\u501f\u500b\u64ac\u68cd\u4ec0\u9ebc\u7684\uff01",
                    "{\u9d5c\u611b}\u501f\u90a3\u6771\u897f\u5e79\u561b\uff1f\uff1f\u4f60\u53c8\u60f3\u641e\u7834\u58de\uff1f",
                    "{\u590f\u6708}\u600e\u9ebc\u53ef\u80fd\u90a3\uff0c\u6700\u5f8c\u7684\u90a3\u5c01\u4fe1\u53ef\u80fd\u5728\u6211\u7684\u5e8a\u982d\u6ac3\u88cf\uff0c\u53ef\u662f\u90a3\u8a72\u6b7b\u7684\u6ac3\u5b50\u9396\u7684\u5f88\u56b4\uff0c\u6211\u6839\u90e8\u6253\u4e0d\u958b\uff01\uff01\u6240\u4ee5\u6211\u60f3\u53bb\u64ac\u958b\u5b83\uff01\uff01",
                    "{\u9d5c\u611b}\u4e0d\u884c\uff0c\u90a3\u6a23\u7684\u8a71\u6ac3\u5b50\u4e0d\u5c31\u58de\u4e86\u55ce\uff01\uff01",
                    "{\u590f\u6708}\u53ef\u8981\u662f\u62ff\u4e0d\u5230\u4fe1\u7684\u8a71\uff0c\u518d\u904e\u5e7e\u5929\u6211\u5011\u5c31\u8981\u5206\u958b\u4e86\u554a\uff01\uff01",
                    "{\u9d5c\u611b}\u90a3\u2026\u2026\u4f60\u53bb\u554f\u554f\u6c34\u7dd2\u5c0f\u59d0\u5427\uff0c\u5979\u8981\u662f\u540c\u610f\u7684\u8a71\u6211\u5c31\u501f\u4f60\uff01",
                    "{\u590f\u6708}\u597d\uff0c\u6211\u9019\u5c31\u53bb\u3002"
                };
                // Same result as the stage-53 branch, so whichever plays first locks out the
                // other.
                this.flags[0] = 4;
            }
            // 處理目前顯示的對話行並顯示對話框
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
        }
    }

    // Event 3 - 鏡月事件
    private void runEventThree() {
        if ( (   // 檢查角色是否在事件觸發範圍內
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 3)
        )
        && (
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 1] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 3)
        )
        && (
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 2] == 3) ||
            (this.collisionMap[this.plrPixelY / 4 - 1][this.plrPixelX / 4 + 3] == 3)
        )
        && this.actor.getDirection() == 2) {
            this.messages = new String[]{"{\u93e1\u6708}\u9019\u88cf\u662f\u6211\u81ea\u5df1\u7684\u79c1\u4eba\u7a7a\u9593\uff0c\u5c11\u723a\u6c92\u4ec0\u9ebc\u4e8b\u5c31\u5148\u56de\u53bb\u5427\u3002"};
            // Only stage 55 can start this dialogue. Any other stage keeps
            // the default line.
            if ( this.game.destination == 55 ) {
                // Plays only while flags[0] is 0, the start of its chain.
                if ( this.flags[0] == 0 ) {
                    // 劇情內容1
                    this.messages = null;
                    this.messages = new String[]{
                        "{\u93e1\u6708}\u5c11\u723a\uff0c\u7a81\u7136\u4f86\u627e\u6211\u6709\u4ec0\u9ebc\u662f\u55ce\uff1f\uff1f",
                        "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u4e86\uff0c\u53ea\u662f\u6700\u5f8c\u4e00\u5c01\u4fe1\u4e00\u76f4\u90fd\u6c92\u627e\u5230\uff0c\u4e5f\u6c92\u6709\u4ec0\u9ebc\u982d\u7dd2\uff01\u6240\u4ee5\u5c31\u96a8\u4fbf\u627e\u627e\u770b\u4e86\u3002",
                        "{\u93e1\u6708}\u597d\u50cf\u6700\u5f8c\u4e00\u5c01\u4fe1\u662f\u95dc\u65bc\u5c11\u723a\u4f60\u7684\u90a3\u3002",
                        "{\u590f\u6708}\u6069\uff1f\u4f60\u600e\u9ebc\u77e5\u9053\u7684\uff1f\uff1f\u96e3\u9053\u4f60\u77e5\u9053\u4fe1\u5728\u54ea\uff01",
                        "{\u93e1\u6708}\u552f\u7368\u6700\u5f8c\u4e00\u5c01\u4fe1\u662f\u8001\u723a\u81ea\u5df1\u85cf\u7684\uff0c\u6211\u5011\u90fd\u6c92\u6709\u53c3\u8207\u3002\u4f46\u662f\u5c11\u723a\u4f60\u767c\u73fe\u6c92\u6709\uff0c\u4e4b\u524d\u6bcf\u5c01\u4fe1\u90fd\u662f\u8207\u6211\u5011\u6709\u95dc\u7684\u7684\uff0c\u73fe\u5728\u5c31\u5dee\u6c92\u6709\u548c\u5c11\u723a\u4f60\u6709\u95dc\u7684\u4fe1\u4e86\u3002",
                        "{\u590f\u6708}\u9019\u500b\u6211\u4e5f\u60f3\u5230\u904e\uff0c\u53ef\u4e5f\u5f97\u5148\u627e\u5230\u4fe1\u624d\u80fd\u77e5\u9053\u554a\uff01\uff01",
                        "{\u93e1\u6708}\u4e0d\u597d\u610f\u601d\uff0c\u9019\u9ede\u6211\u771f\u7684\u5e6b\u4e0d\u5230\u5c11\u723a\u4e86\uff01",
                        "{\u590f\u6708}\u6c92\u95dc\u4fc2\u6211\u518d\u53bb\u5225\u7684\u5730\u65b9\u627e\u627e\u3002"
                    };
                    // Advancing to 1 makes later visits show only the default line.
                    this.flags[0] = 1;
                }
            }
            // Same precondition as the other events: lineIndex must fit the chosen array, and the
            // default array has length 1.
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
        }
    }

    private static final int MSG_X = 12;
    private static final int MSG_Y = 260;
	// 剩餘時間：分、秒，以及每秒的更新計數
    int minutes;
    int seconds;
    public int dataSize;

    /**
     * Checks whether the actor stands facing the tiles marked 3 in the row above
     * and, if so, shows the dialogue that fits the current event and story progress.
     */
    private void checkStoryTrigger() {
        // Tiles are 4 pixels, so this tests the row just above the actor's tile, columns plrPixelX/4 to
        // plrPixelX/4+3. Each adjacent pair must hold at least one 3, and the actor must face direction
        // 2. plrPixelY must be at least 4 or the row index becomes -1 and throws.
        if ((collisionMap[plrPixelY/4-1][plrPixelX/4] == 3 || collisionMap[plrPixelY/4-1][plrPixelX/4+1] == 3)
                && (collisionMap[plrPixelY/4-1][plrPixelX/4+1] == 3 || collisionMap[plrPixelY/4-1][plrPixelX / 4+2] == 3)
                && (collisionMap[plrPixelY/4-1][plrPixelX/4+2] == 3 || collisionMap[plrPixelY/4-1][plrPixelX / 4+3] == 3)
                && actor.getDirection() == 2) {
            // This one-line set is the fallback. It is replaced only when both the stage
            // and the flag value match one of the cases below.
            messages = new String[]{"{\u6642\u7483}\u9019\u88cf\u662f\u6211\u81ea\u5df1\u7684\u79c1\u4eba\u7a7a\u9593\uff0c\u5c11\u723a\u6c92\u4ec0\u9ebc\u4e8b\u5c31\u5148\u56de\u53bb\u5427\u3002"};
            
            // Moving flags[0] from 3 to 4 makes this exchange play once. Later visits fall back to
            // the one-line set.
            if (game.destination == 54) {
                if (flags[0] == 3){
                	messages = null;
                	messages = new String[]{
                    		"{\u590f\u6708}\u6642\u7483\u5c0f\u59d0\uff0c\u6709\u4e9b\u4e8b\u6211\u60f3\u9ebb\u7169\u4f60\u4e00\u4e0b\u3002",
                    		"{\u6642\u7483}\u4ec0\u9ebc\u9ebb\u7169\u4e0d\u9ebb\u7169\u7684\uff0c\u6709\u4ec0\u9ebc\u4e8b\u76f4\u8aaa\u5c31\u597d\u4e86\uff01\uff01",
                    		"{\u590f\u6708}\u9019\u500b\uff0c\u662f\u95dc\u65bc\u9019\u6b21\u6e2c\u8a66\u7684\u4e8b\u60c5\uff0c\u5728\u93e1\u6708\u7684\u5e6b\u52a9\u4e0b\uff0c\u6211\u5df2\u7d93\u627e\u5230\u4e86\u9470\u5319\u4e86\uff0c\u53ef\u662f\u9019\u9470\u5319\u662f\u958b\u90a3\u500b\u6ac3\u5b50\u7684\uff0c\u93e1\u6708\u537b\u6b7b\u6d3b\u4e0d\u8aaa\u3002",
                    		"{\u6642\u7483}\u4e0d\u932f\uff0c\u8981\u662f\u8aaa\u4e86\u7684\u8a71\uff0c\u5c31\u4e0d\u7b97\u5c11\u723a\u4f60\u81ea\u5df1\u7684\u529f\u52de\u4e86\uff01\uff01",
                    		"{\u590f\u6708}\u54ce\uff01\uff01\u4f46\u662f\u7d93\u904e\u6211\u7684\u6b7b\u7e8f\u721b\u6253\uff0c\u93e1\u6708\u6700\u5f8c\u900f\u9732\u7d66\u6211\u7684\u6d88\u606f\u662f\u6642\u7483\u5c0f\u59d0\u4f60\u53ef\u4ee5\u544a\u8a34\u6211\u9019\u6ac3\u5b50\u7684\u5730\u9ede\u3002",
                    		"{\u6642\u7483}\u600e\u9ebc\u53ef\u4ee5\u9019\u6a23\uff01\uff01\u93e1\u6708\u9019\u50a2\u4f19\uff0c\u81ea\u5df1\u4e0d\u6562\u72af\u898f\u5c31\u628a\u4e8b\u60c5\u63a8\u7d66\u6211\uff01\uff01\u6709\u6a5f\u6703\u4e00\u5b9a\u8981\u597d\u597d\u627e\u4ed6\u7b97\u7b97\u8cec\uff01",
                    		"{\u590f\u6708}\u4ed6\u9019\u4e0d\u4e5f\u662f\u70ba\u4e86\u6211\u597d\u55ce\uff01\uff01\u54ea\u9ebc\u6642\u7483\u5c0f\u59d0\u4f60\u5c31\u544a\u8a34\u6211\u6ac3\u5b50\u5728\u90a3\u5427\uff01\uff01",
                    		"{\u6642\u7483}\u9019\u600e\u9ebc\u53ef\u80fd\u3002\u6211\u662f\u4e0d\u6703\u8aaa\u7684\uff01\uff01",
                    		"{\u590f\u6708}\u90a3\u7d66\u9ede\u63d0\u793a\u4ec0\u9ebc\u7684\u7e3d\u53ef\u4ee5\u5427\uff01\uff01",
                    		"{\u6642\u7483}\u9019\u500b\uff0c\u4f60\u5c31\u56de\u61b6\u4e00\u4e0b\uff0c\u7d93\u6b77\u4e86\u9019\u9ebc\u5e7e\u5929\uff0c\u5c11\u723a\u4f60\u61c9\u8a72\u5c0d\u9019\u88cf\u4e5f\u719f\u6089\u5f88\u591a\u4e86\u3002\u4f60\u5c31\u5118\u91cf\u56de\u61b6\u4e00\u4e0b\uff0c\u90a3\u500b\u5c4b\u5b50\u88cf\u6709\u6ac3\u5b50\u9084\u4e0a\u9396\u7684\uff01",
                    		"{\u590f\u6708}\u597d\u50cf\u6c92\u6709\u4ec0\u9ebc\u5730\u65b9\u6709\u9396\u7684\uff0c\u4e00\u822c\u5e36\u9396\u7684\u90fd\u662f\u76d2\u5b50\u3002\u54e6\uff01\u5c0d\u4e86\uff0c\u5009\u5eab\u90a3\u908a\u597d\u50cf\u6709\u500b\u8001\u820a\u7684\u6ac3\u5b50\uff0c\u6211\u7b2c\u4e00\u6b21\u627e\u6771\u897f\u7684\u6642\u5019\u5c31\u767c\u73fe\u4e86\uff0c\u53ef\u662f\u90a3\u6ac3\u5b50\u88ab\u9396\u7684\u5f88\u56b4\uff0c\u4e00\u76f4\u90fd\u6c92\u6253\u958b\uff01",
                    		"{\u6642\u7483}\u90a3\u9084\u4e0d\u8d95\u7dca\u53bb\u8a66\u8a66\uff01\uff01",
                    		"{\u590f\u6708}\u8b1d\u8b1d\u4f60\u554a\uff01\uff01\u4f60\u53ef\u771f\u5e6b\u4e86\u6211\u7684\u5927\u5fd9\u4e86\uff01\uff01"
                    };
                    flags[0] = 4;
                }
            }
            else if (game.destination == 55) {
            	// Same one-shot rule: flags[0] moves from 1 to 2, so the exchange is not repeated.
            	if (flags[0] == 1){
	            	messages = null;
	            	messages = new String [] {
	                        "{\u6642\u7483}\u600e\u9ebc\u4e86\uff0c\u662f\u4e0d\u662f\u6700\u5f8c\u4e00\u5c01\u4fe1\u627e\u5230\u4e0d\u5728\u7169\u5fc3\uff1f",
	                        "{\u590f\u6708}\u662f\u554a\uff0c\u8981\u662f\u5728\u627e\u4e0d\u5230\u6700\u5f8c\u90a3\u5c01\u4fe1\uff0c\u4ee5\u5f8c\u5c31\u770b\u4e0d\u5230\u4f60\u5011\u4e86\uff01",
	                        "{\u6642\u7483}\u9084\u6709\u4e9b\u65e5\u5b50\uff0c\u5c11\u723a\u4f60\u597d\u597d\u52aa\u529b\u5427\uff0c\u8001\u723a\u4e0d\u6703\u8aa0\u5fc3\u5201\u96e3\u4f60\u7684\uff0c\u80af\u5b9a\u6703\u627e\u5230\u7684\u3002",
	                        "{\u590f\u6708}\u90a3\u662f\u6700\u597d\u554a\uff0c\u554f\u984c\u662f\uff0c\u9019\u623f\u5b50\u6211\u4e5f\u627e\u4e86\u5f88\u591a\u6b21\u4e86\uff0c\u90a3\u88cf\u90fd\u627e\u904e\u4e86\uff0c\u5c31\u662f\u6c92\u627e\u5230\u554a\uff01",
	                        "{\u6642\u7483}\u5176\u5be6\u4e5f\u4e0d\u662f\u4e00\u9ede\u7dda\u7d22\u6c92\u6709\uff0c\u5c11\u723a\u4f60\u61c9\u8a72\u4e5f\u767c\u73fe\u4e86\uff0c\u6bcf\u4e00\u5c01\u4fe1\u90fd\u91dd\u5c0d\u9019\u88cf\u7684\u6bcf\u4e00\u500b\u4eba\u3002",
	                        "{\u590f\u6708}\u5c0d\uff0c\u9019\u500b\u93e1\u6708\u4e5f\u8aaa\u4e86\uff01\uff01",
	                        "{\u6642\u7483}\u800c\u4e14\uff0c\u6bcf\u500b\u4eba\u7684\u4fe1\u90fd\u85cf\u5728\u90a3\u500b\u4eba\u6700\u719f\u6089\u7684\u5730\u65b9\u3002\uff01",
	                        "{\u590f\u6708}\u54ce\uff0c\u4f60\u9019\u9ebc\u4e00\u8aaa\u597d\u50cf\u9084\u771f\u662f\u9019\u6a23\u3002",
	                        "{\u6642\u7483}\u5982\u679c\u9019\u6700\u5f8c\u4e00\u5c01\u4fe1\u662f\u91dd\u5c0d\u5c11\u723a\u4f60\u7684\uff0c\u90a3\u4f60\u89ba\u5f97\u61c9\u8a72\u5728\u54ea\uff1f\uff1f",
	                        "{\u590f\u6708}\u6211\u7684\uff01\uff01\u6211\u7684\uff01\uff01\u90a3\u6703\u4e0d\u6703\u5728\u6211\u7684\u81e5\u5ba4\uff01\uff01\u54e6\uff01\u6211\u60f3\u8d77\u4f86\u4e86\uff0c\u6211\u7684\u5e8a\u982d\u6ac3\u4e00\u76f4\u6253\u4e0d\u958b\uff0c\u6771\u897f\u6703\u4e0d\u6703\u5728\u90a3\u88cf\uff01\uff01",
	                        "{\u6642\u7483}\u90a3\u5c31\u5feb\u53bb\u770b\u770b\u554a\uff01\uff01\u4e5f\u8a31\u771f\u7684\u5728\u90a3\u88cf\uff01\uff01"
	            };
	            	flags[0] = 2;
            	}
            }

            // game.lineIndex must be within the chosen array; the fallback set has only index 0.
            // The array is rebuilt on every trigger, so extractSpeaker always receives the literal
            // as written.
            messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
            messageShown = true;
        }
    }

    /**
     * draw a two-digit number with the digit images
     *
     * @param g               the graphics to draw on
     * @param v               the target value
     * @param x               the x position of the text
     * @param y               the y position of the text
     * @param charGap         horizontal interval
     */
    private void drawNumber(Graphics g, int v, int x, int y,
                            int charGap) {
        
        // Valid for 0..99 only. 7 draws images 0 then 7; 42 draws 4 then 2 at x + charGap. A value
        // of 100 or more reaches indexes 10 and up, which hold HUD images, not digits. A negative
        // value gives a negative index.
        if (v < 10) {
            g.drawImage(digitImages[0], x, y, 0);
            g.drawImage(digitImages[v], x + charGap, y, 0);
            return;
        }
        g.drawImage(digitImages[v / 10], x, y, 0);
        g.drawImage(digitImages[v % 10], x + charGap, y, 0);
    }

    /**
     * draw the counters in the top-left corner
     */
    private void drawHud(Graphics g) {
    		// Images 10 and 11 are fixed HUD pieces drawn at set positions.
    		g.drawImage(digitImages[10], 0, 0, 0);
    		g.drawImage(digitImages[11], 34, 14, 0);
    		// A leading 0 is always drawn, so minutes must be a single digit, 0..9.
    		g.drawImage(digitImages[0], 6, 10, 0);
	    	g.drawImage(digitImages[minutes], 20, 10, 0);
	        // The seconds' two digits land at x 38 and 53.
	        drawNumber(g, seconds, 38, 10, 15);
    }

    /**
     * Draw order sets stacking: black fill, background, actors, dialog, menu, and the HUD last so
     * it stays on top of everything.
     */
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);        

        //draw surrounding
        paintBackground(g);
        
        // draw objects (character sprites)
        if (sprites != null) {
            drawActors(g);
        }
        

        if(messageShown) {
       	
        	// The dialog box's y of 320 minus its height puts its bottom edge on the screen's
        	// bottom edge.
        	game.drawSpeakerName(g, 0, 211);
        	
        	//draw dialog box
            g.drawImage(messageBox, 0,  320 - messageBox.getHeight(), 0);
        	
          //limit clip
            g.setClip(0, MSG_Y, 240, 320 - MSG_Y + 13);
        	
        	
        	// The clip is 320 - 260 + 13 = 73 pixels tall from MSG_Y, which keeps typed text
        	// inside the box area. Text lines are spaced by the font height plus 3.
        	if (messages != null)
                game.drawTypedText(g, messages[game.lineIndex], MSG_X, MSG_Y, game.charsPerLine, game.font.getHeight()+3);
        	
        	// The full clip must be restored here, otherwise the menu and HUD would be cut to the
        	// text strip.
        	g.setClip(0, 0, 240, 320);
        } else {
            g.drawImage(game.iconImages[0], 0, 320 - game.iconImages[0].getHeight(),
                    0);
        }

        // draw menu box
        if (GameCanvas.menuOpen) {
            // The menu is centred horizontally by its own width. The cursor sits 23 pixels into
            // it, at y 96 + selection * 30, so selection 2 gives 156.
            g.drawImage(game.mcImages[0], (240 - game.mcImages[0].getWidth()) / 2, 60, 0);
            g.drawImage(game.mcImages[2], (240 - game.mcImages[0].getWidth()) / 2 + 23, 96 + game.selection * 30, 0);
            if (!game.musicOn) {
                g.drawImage(game.mcImages[1], (240 - game.mcImages[0].getWidth()) / 2 + 98, 117, 0);
            }

            // The help page is drawn over the open menu, on top of strImage placed at the origin.
            if (game.helpPage != null) {
                g.drawImage(game.strImage, 0, 0, 0);
                game.helpPage.drawPage(g, true);
            }
        }
        
       
          drawHud(g);
    }



	/**
	 * Draws the sprites in array order, which update() has sorted by y, so sprites lower on screen
	 * overlap the ones above them. Each scene maps sprite types to its own images and vertical
	 * lift. Scenes outside 1 to 15 draw nothing.
	 */
	private void drawActors(Graphics gfx) {

		switch (mapId) {
		case 1:

			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					// The player is drawn 8 px right of and 10 px above plrPixelX and plrPixelY.
					// nextFrame() runs once per paint, so the animation speed follows the paint
					// rate.
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					// Type 1 is the only type whose image may be absent, so it is the only draw
					// with a null check.
					if (maidImages != null) {
						// Anchor 0 means top-left in MIDP, so the offsets raise the image until
						// its base sits near the stored position.
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					// In maps with a maid, type n draws spriteImages[n - 2];
					// in the others it draws spriteImages[n - 1]. Both arrays must hold that
					// many entries for the current scene.
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - 23 - cameraY, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - 25 - cameraY, 0);
					break;
				case 4:
					gfx.drawImage(spriteImages[2], spritePositions[2][0] - cameraX,
							spritePositions[2][1] - 25 - cameraY, 0);
					break;
				case 5:
					gfx.drawImage(spriteImages[3], spritePositions[3][0] - cameraX,
							spritePositions[3][1] - 23 - cameraY, 0);
					break;
				case 6:
					gfx.drawImage(spriteImages[4], spritePositions[4][0] - cameraX,
							spritePositions[4][1] - 158 - cameraY, 0);
					break;
				default:
					break;
				}

			}
			return;

		case 2:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - 60 - cameraY, 0);
					break;
				case 2:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - 107 - cameraY, 0);
					break;
				default:
					break;
				}

			}
			return;

		case 3:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY - 40, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - cameraY - 30, 0);
					break;
				case 4:
					gfx.drawImage(spriteImages[2], spritePositions[2][0] - cameraX,
							spritePositions[2][1] - cameraY - 35, 0);
					break;
				case 5:
					gfx.drawImage(spriteImages[3], spritePositions[3][0] - cameraX,
							spritePositions[3][1] - cameraY - 30, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 4:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY - 50, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 5:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				default:
					break;
				}

			}
			return;
		case 6:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				default:
					break;
				}

			}
			return;
		case 7:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY - 25, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - cameraY - 20, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 8:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - cameraY - 38, 0);
					}
					break;
				case 2:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - 20 - cameraY, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - 12 - cameraY, 0);
					break;
				case 4:
					gfx.drawImage(spriteImages[2], spritePositions[2][0] - cameraX,
							spritePositions[2][1] - 10 - cameraY, 0);
					break;
				case 5:
					gfx.drawImage(spriteImages[3], spritePositions[3][0] - cameraX,
							spritePositions[3][1] - 10 - cameraY, 0);
					break;
				case 6:
					gfx.drawImage(spriteImages[4], spritePositions[4][0] - cameraX,
							spritePositions[4][1] - 25 - cameraY, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 9:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY - 30, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - cameraY - 15, 0);
					break;
				case 4:
					gfx.drawImage(spriteImages[2], spritePositions[2][0] - cameraX,
							spritePositions[2][1] - cameraY - 10, 0);
					break;
				case 5:
					gfx.drawImage(spriteImages[3], spritePositions[3][0] - cameraX,
							spritePositions[3][1] - cameraY - 10, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 10:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY - 30, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - cameraY - 15, 0);
					break;
				case 4:
					gfx.drawImage(spriteImages[2], spritePositions[2][0] - cameraX,
							spritePositions[2][1] - cameraY - 10, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 11:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY - 12, 0);
					break;
				case 2:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - cameraY - 20, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[2], spritePositions[2][0] - cameraX,
							spritePositions[2][1] - cameraY - 16, 0);
					break;
				case 4:
					gfx.drawImage(spriteImages[3], spritePositions[3][0] - cameraX,
							spritePositions[3][1] - cameraY - 30, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 12:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				default:
					break;
				}

			}
			return;

		case 13:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 12 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - cameraY - 40, 0);
					break;
				default:
					break;
				}

			}
			return;
		case 14:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				default:
					break;
				}

			}
			return;
		case 15:
			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					actor.paint(gfx, plrPixelX + 8 - cameraX, plrPixelY - 10 - cameraY);
					actor.nextFrame();
					break;
				case 1:
					if (maidImages != null) {
						gfx.drawImage(maidImages[0], maidPositions[0][0] - 8 - cameraX,
								maidPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(spriteImages[0], spritePositions[0][0] - cameraX,
							spritePositions[0][1] - cameraY - 30, 0);
					break;
				case 3:
					gfx.drawImage(spriteImages[1], spritePositions[1][0] - cameraX,
							spritePositions[1][1] - cameraY - 30, 0);
					break;
				case 4:
					gfx.drawImage(spriteImages[2], spritePositions[2][0] - cameraX,
							spritePositions[2][1] - cameraY - 30, 0);
					break;
				default:
					break;
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the whole map image shifted by the camera, so the camera position is the map pixel
	 * shown at the screen's top-left.
	 */
	private void paintBackground(Graphics gfx) {
		// 依鏡頭位置繪製背景
		gfx.drawImage(background, -cameraX, -cameraY, 0);
	}

	/**
	 * Called once per tick. While a message is pending it returns at once, so movement and the
	 * countdown both pause.
	 */
	public final void update() {
		int i;

		// 如果正在等待訊息, 則退出函數
		if (messageShown) {
			return;
		}
		// 如果輸入指令是走路的話 (碰撞地圖以 4 像素為一格)
		switch (walkDirection) {
		// 上
		case 0:

			// The player covers 4 by 4 collision cells (16 by 16 px) starting at plrPixelX/4 and
			// plrPixelY/4. A step is allowed only if all four cells of the row or column just beyond
			// that edge are 0. The map border must stay blocked, or these indexes leave the array.
			if (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4] == 0
					&& collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == 0
					&& collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == 0
					&& collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 3] == 0) {

				plrPixelY -= 4;
				// The view is 240 by 320 px. The camera follows only while it is off the map edge
				// and the player is past the halfway line. Example: mapHeight 120 gives a 480 px
				// map, so cameraY stays between 0 and 160.
				if (cameraY > 0) {
					if (plrPixelY < mapHeight * 4 - 160) {
						cameraY -= 4;
					}

				}
			}
			// The trigger check runs whether or not the step happened, so a trigger tile that also
			// blocks movement still fires.
			interactUp();
			break;
		// 下
		case 1:
			if (collisionMap[plrPixelY / 4 + 4][plrPixelX / 4] == 0
					&& collisionMap[plrPixelY / 4 + 4][plrPixelX / 4 + 1] == 0
					&& collisionMap[plrPixelY / 4 + 4][plrPixelX / 4 + 2] == 0
					&& collisionMap[plrPixelY / 4 + 4][plrPixelX / 4 + 3] == 0) {

				plrPixelY += 4;
				if (plrPixelY > 160) {
					if (cameraY < mapHeight * 4 - 320) {
						cameraY += 4;
					}
				}
			}

			interactDown();
			break;
		// 左
		case 2:
			if (collisionMap[plrPixelY / 4][plrPixelX / 4 - 1] == 0
					&& collisionMap[plrPixelY / 4 + 1][plrPixelX / 4 - 1] == 0
					&& collisionMap[plrPixelY / 4 + 2][plrPixelX / 4 - 1] == 0
					&& collisionMap[plrPixelY / 4 + 3][plrPixelX / 4 - 1] == 0) {

				plrPixelX -= 4;
				if (cameraX > 0) {
					if (plrPixelX < mapWidth * 4 - 120) {
						cameraX -= 4;
					}
				}
			}
			interactLeft();
			break;
		// 右
		case 3:
			if (collisionMap[plrPixelY / 4][plrPixelX / 4 + 4] == 0
					&& collisionMap[plrPixelY / 4 + 1][plrPixelX / 4 + 4] == 0
					&& collisionMap[plrPixelY / 4 + 2][plrPixelX / 4 + 4] == 0
					&& collisionMap[plrPixelY / 4 + 3][plrPixelX / 4 + 4] == 0) {

				plrPixelX += 4;
				if (plrPixelX > 120) {
					if (cameraX < mapWidth * 4 - 240) {
						cameraX += 4;
					}
				}
			}

			interactRight();
			break;
		default:
			break;
		}

		// 角色排序
		if (sprites != null) {
			// The player's sprite takes plrPixelY before sorting, so the player takes part in the
			// depth order.
			for (i = 0; i < sprites.length; i++) {
				if (sprites[i].type == 0) {
					sprites[i].y = plrPixelY;
					break;
				}
			}
			// Bubble sort by y. The strict comparison leaves sprites with equal y in their
			// existing order, which keeps the drawing free of flicker.
			for (int j = 0; j < sprites.length; j++) {
				for (i = 0; i < sprites.length - 1; i++) {
					if (sprites[i].y > sprites[i + 1].y) {
						Actor tmp = sprites[i + 1];
						sprites[i + 1] = sprites[i];
						sprites[i] = tmp;
					}
				}
			}
		}

		// 更新時間
		if (!GameCanvas.menuOpen) {
			if (!messageShown) {
				// Every 20 ticks one second is taken off seconds. When it goes below 0 it
				// wraps to 59 and one minute is taken off minutes.
				ticks++;
				if (ticks == 20) {
					ticks = 0;
					seconds--;
					if (seconds == -1) {
						seconds = 59;
						minutes--;
					}
					// When the time reaches 0:00, the ending flag is set and a random dialogue
					// opens. Stages 50 to 55 then move to 100, 101, 102, 104, 105
					// and 106; 103 is never produced here.
					if (seconds == 0 && minutes == 0) {
						game.timeUp = true;
						game.transition = new DialogueBox(game.randomInt(6));
						if (game.destination == 50) {
							game.destination = 100;

						} else if (game.destination == 51) {
							game.destination = 101;

						} else if (game.destination == 52) {
							game.destination = 102;

						} else if (game.destination == 53) {
							game.destination = 104;

						} else if (game.destination == 54) {
							game.destination = 105;

						} else if (game.destination == 55) {
							game.destination = 106;
						}

					}

				}

			}
		}
	}

	/**
	 * Splits "{speaker}text": the speaker goes to game.speakerName and the text after the closing
	 * brace is returned. speakerName is cleared first, so a message without braces shows no speaker.
	 * If no "}" follows the opening brace position, the string is returned unchanged.
	 */
	private String extractSpeaker(String messageToSend) {
		int startIndex, endIndex;
		game.speakerName = null;
		System.out.println("FString == " + messageToSend);
		// 处理角色名称
		System.out.println("BString == " + messageToSend);

		// If there is no "{", indexOf gives -1 and startIndex becomes 0.
		startIndex = messageToSend.indexOf("{");
		startIndex++;

		if ((endIndex = messageToSend.indexOf("}")) > startIndex) {
			game.speakerName = GameCanvas.slice(messageToSend, startIndex, endIndex);
			messageToSend = messageToSend.substring(endIndex + 1, messageToSend.length());

		}
		return messageToSend;
	}

	/**
	 * Stage changes reached by walking up. Every stage id passed to loadStage here and in the
	 * other interact methods begins with the current map id.
	 */
	private void interactUp() {
		if (mapId == 1) {
			if (hitTileAbove(3)) {
				// At stage 50 the exit is refused and a line is shown instead of loading
				// the stage.
				if (game.destination == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					// messages has one entry, so game.lineIndex must be 0 here.
					messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
					messageShown = true;
				} else {
					loadStage(14);
				}
				actor.setAnimation(2, 0);
				// 4 matches no direction in update(), so the player stops instead of walking into
				// the trigger again next tick.
				walkDirection = 4;
				return;
			} else if (hitTileAbove(2)) {
				if (game.destination == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
					messageShown = true;
				} else {
					loadStage(13);
				}
				actor.setAnimation(2, 0);
				walkDirection = 4;
				return;
			}
		}

		else if (mapId == 2) {
			if (hitTileAbove(2)) {
				loadStage(21);
				return;
			}
		} else if (mapId == 4) {
			if (hitTileAbove(5)) {
				loadStage(47);
				return;
			} else if (hitTileAbove(6)) {
				loadStage(49);
				return;
			}
		} else if (mapId == 8) {
			if (hitTileAbove(2)) {

				loadStage(84);
				return;
			}
		} else if (mapId == 14) {
			if (hitTileAbove(2)) {

				loadStage(142);
				return;
			}
		}
	}

	/**
	 * Stage changes reached by walking down. None of these exits is ever refused.
	 */
	private void interactDown() {
		if (mapId == 1) {
			if (hitTileBelow(6)) {

				loadStage(12);
				return;
			}

		} else if (mapId == 3) {
			if (hitTileBelow(2)) {

				loadStage(31);
				return;
			}
		} else if (mapId == 4) {
			if (hitTileBelow(2)) {

				loadStage(41);
				return;
			} else if (hitTileBelow(4)) {

				loadStage(48);
				return;
			}
		} else if (mapId == 5) {
			if (hitTileBelow(4)) {

				loadStage(51);
				return;
			}
		} else if (mapId == 7) {
			if (hitTileBelow(2)) {

				loadStage(74);
				return;
			}

		} else if (mapId == 9) {
			if (hitTileBelow(2)) {

				loadStage(94);
				return;
			}
		} else if (mapId == 12) {
			if (hitTileBelow(2)) {

				loadStage(121);
				return;
			}
		} else if (mapId == 14) {
			if (hitTileBelow(2)) {

				loadStage(142);
				return;
			}
		}
	}

	/**
	 * Stage changes reached by walking left. Some exits are refused at certain stage
	 * values and show a line instead.
	 */
	private void interactLeft() {
		if (mapId == 1) {

			if (hitTileLeft(4)) {
				if (game.destination == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
					messageShown = true;
					actor.setAnimation(4, 0);
					walkDirection = 4;
					return;
				} else {
					loadStage(112);
					return;
				}
			}
		}

		else if (mapId == 2) {
			if (hitTileLeft(3)) {
				// This exit opens only once the stage has passed 52.
				if (game.destination == 50 || game.destination == 51 || game.destination == 52) {
					messages = new String[] { "{夏月}應該不在這邊吧。。。。" };
					messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
					messageShown = true;
					actor.setAnimation(4, 0);
					walkDirection = 4;
					return;
				} else {
					loadStage(214);
					return;
				}
			}

		} else if (mapId == 6) {
			if (hitTileLeft(2)) {

				loadStage(64);
				return;
			}
		} else if (mapId == 4) {
			if (hitTileLeft(7)) {

				loadStage(410);
				return;
			}
		} else if (mapId == 11) {
			if (hitTileLeft(2)) {

				loadStage(115);
				return;
			}

		} else if (mapId == 5) {
			if (hitTileLeft(3)) {
				// The door is locked only in stage 51; every other value lets the player
				// through.
				if (game.destination == 51) {
					messages = new String[] { "門被鎖上了。。。。。。" };
					messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
					messageShown = true;
					actor.setAnimation(4, 0);
					walkDirection = 4;
					return;
				} else {
					loadStage(513);
					return;
				}
			}

		} else if (mapId == 14) {
			if (hitTileLeft(2)) {

				loadStage(142);
				return;
			}
		} else if (mapId == 15) {
			if (hitTileLeft(2)) {

				loadStage(1512);
				return;
			}
		}
	}

	/**
	 * Stage changes reached by walking right. Same pattern as interactLeft: a refused exit sets
	 * the facing action and stops input.
	 */
	private void interactRight() {
		if (mapId == 1) {
			if (hitTileRight(5)) {
				if (game.destination == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
					messageShown = true;
					actor.setAnimation(6, 0);
					walkDirection = 4;
					return;
				} else {
					loadStage(15);
					return;
				}

			}
		} else if (mapId == 4) {
			if (hitTileRight(3)) {

				loadStage(46);
				return;
			}
		} else if (mapId == 10) {
			if (hitTileRight(2)) {

				loadStage(104);
				return;
			}

		} else if (mapId == 5) {
			if (hitTileRight(2)) {

				loadStage(511);
				return;
			}

		} else if (mapId == 12) {
			if (hitTileRight(3)) {
				// Locked in stages 51 to 53; stage 50 and anything from 54 up loads stage
				// 1215.
				if (game.destination == 51 || game.destination == 52 || game.destination == 53) {
					messages = new String[] { "門被鎖上了。。。。。。" };
					messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
					messageShown = true;
					actor.setAnimation(6, 0);
					walkDirection = 4;
					return;
				} else {
					loadStage(1215);
					return;
				}
			}
		} else if (mapId == 13) {
			if (hitTileRight(2)) {

				loadStage(135);
				return;
			}
		} else if (mapId == 14) {
			if (hitTileRight(2)) {

				loadStage(142);
				return;
			}
		}
	}

    /**
     * One collisionMap cell spans 4 position units. plrPixelX = 20, plrPixelY = 40 maps to row 10, column 5.
     *
     * The walking direction (0 up, 1 down, 2 left, 3 right) or 4 when standing; stopWalking()
     * relies on these values.
     */
    int walkDirection;

    int plrPixelX, plrPixelY;

    /* Loads the given stage: map, camera, player start, companion and sprites */
    private void loadStage(int stage) {
        // ready is cleared first and set again only at the very end. It therefore reads false for
        // the whole load, and stays false if loadMap, loadImage or a clearing loop throws part way
        // through.
        game.ready = false;
        // These three are dropped for every stage number, known or not. An unknown stage leaves
        // all three null.
        overlayBytes = null;
        collisionMap = null;
        background = null;
        switch (stage) {
            case 0x0C: {
                // Several stages share a map number. Map 1 serves 0x15, 0x1F, 0x29, 0x33 and 0x79,
                // and each of those clears the same 4 by 6 block after loading it.
                loadMap(2);
                actor.setAnimation(0, 0);
                walkDirection = 4;
                plrPixelX = 196;
                plrPixelY = 24;
                cameraX = 76;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                // Dropping the old reference before allocating lets the previous array be
                // collected if the new allocation needs that memory.
                spriteImages = null;
                spriteImages = new Image[2];
                for (int i = 0; i < spriteImages.length; i++) {
                    // File names come from the loop index, so i = 0 and i = 1 load /sp/hy0.png and
                    // /sp/hy1.png.
                    spriteImages[i] = GameCanvas.loadImage("/sp/hy" + String.valueOf(i) + ".png");
                }
                spritePositions = null;
                // Same rows as stage 0x8E, which loads the same hy images.
                spritePositions = new int[][]{
                        {0x7F, 0x9A},
                        {0x00, 0x18F}
                };
                sprites = null;
                // The slot count is one for the player plus one per sprite image. Stages that set
                // maidPositions reserve slot 1 as well, so their arrays are 2 + spriteImages.length long
                // and their image loop starts at 2.
                sprites = new Actor[3];
                // Slot 0 is always the player and takes plrPixelY, so plrPixelY has to be assigned
                // before this line in every case.
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    // Only the second value of each spritePositions row reaches the actor.
                    // spritePositions needs at least spriteImages.length rows, or this indexes
                    // past its end.
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x0D: {
                loadMap(3);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 112;
                plrPixelY = 288;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                // Compares destination for equality with one value. On a match the maid is
                // loaded and the cells stay blocked. Any other value leaves maidImages null and
                // clears the 4 by 4 block instead.
                if (game.destination == 0x33) {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role2.png");
                    maidPositions = new int[][]{
                            {100, 200}
                    };
                } else {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    // Clears a 4 by 4 block to 0. i % 4 walks the first index over 50..53 and i /
                    // 4 walks the second over 25..28. For example, i = 5 writes [51][26] and the
                    // last pass, i = 15, writes [53][28].
                    for (int i = 0; i < 4 * 4; i++) {
                        // collisionMap was set to null at the top of this method, so this write
                        // depends on loadMap having assigned a new array first. Moving a clearing
                        // loop above its loadMap call would throw NullPointerException. The
                        // indices must also fit the array that map produces.
                        collisionMap[50 + i % 4][25 + i / 4] = 0;
                    }
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[4];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/ck" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x0E, 0xAF},
                        {0x09, 0xE7},
                        {0xB2, 0xD2},
                        {0x9B, 0x10C}
                };
                sprites = null;
                sprites = new Actor[6];
                sprites[0] = new Actor(0, 0, plrPixelY);
                // maidPositions must hold at least one row here even when no maid was loaded, which is
                // why both branches above assign it. The {0, 0} row gives slot 1 a value of 0,
                // while the maid row gives it 200.
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    // Sprite actors start at slot 2 because slot 1 belongs to the maid. With
                    // four images the last lands in slot 5, the final entry of the six-slot array.
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x0E: {
                loadMap(4);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 40;
                plrPixelY = 360;
                cameraX = 0;
                cameraY = 0x4C;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[1];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/kt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x169, 0x17B},
                };
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x0F: {
                loadMap(5);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 108;
                plrPixelY = 284;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x15: {
                loadMap(1);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 232;
                plrPixelY = 368;
                cameraX = 0x70;
                cameraY = 0x4C;
                maidImages = null;
                maidPositions = null;
                // Here a match with 0x32 loads role2 and sets maid position {360, 0xB4}, so slot 1
                // receives 0xB4 (180).
                if (game.destination == 0x32) {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role2.png");
                    maidPositions = new int[][]{
                            {360, 0xB4}
                    };
                } else {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    // 4 * 6 = 24 cells. i % 4 gives the first index 45..48 and i / 4 gives the
                    // second 90..95, so i = 23 writes [48][95]. Every stage on map 1 clears this
                    // same block.
                    for (int i = 0; i < 4 * 6; i++) {
                        collisionMap[45 + i % 4][90 + i / 4] = 0;
                    }
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[5];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/dt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0xA2, 0xCD},
                        {0x6B, 0x106},
                        {0x11A, 0x106},
                        {0xB5, 0x11E},
                        {0x54, 0x9E},
                };
                sprites = null;
                sprites = new Actor[7];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                // Five images fill slots 2..6 of the seven-slot array.
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x1F: {
                loadMap(1);
                actor.setAnimation(0, 0);
                walkDirection = 4;
                plrPixelX = 116;
                plrPixelY = 116;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                // This stage has no maid branch. It always uses the {0, 0} maid position and always
                // clears the block.
                maidPositions = new int[][]{
                        {0, 0}
                };
                for (int i = 0; i < 4 * 6; i++) {
                    collisionMap[45 + i % 4][90 + i / 4] = 0;
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[5];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/dt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0xA2, 0xCD},
                        {0x6B, 0x106},
                        {0x11A, 0x106},
                        {0xB5, 0x11E},
                        {0x54, 0x9E},
                };
                sprites = null;
                sprites = new Actor[7];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x29: {
                loadMap(1);
                actor.setAnimation(0, 0);
                walkDirection = 4;
                plrPixelX = 32;
                plrPixelY = 192;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                maidPositions = new int[][]{
                        {0, 0}
                };
                for (int i = 0; i < 4 * 6; i++) {
                    collisionMap[45 + i % 4][90 + i / 4] = 0;
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[5];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/dt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0xA2, 0xCD},
                        {0x6B, 0x106},
                        {0x11A, 0x106},
                        {0xB5, 0x11E},
                        {0x54, 0x9E},
                };
                sprites = null;
                sprites = new Actor[7];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x2E: {
                loadMap(6);
                actor.setAnimation(6, 0);
                walkDirection = 4;
                plrPixelX = 8;
                plrPixelY = 232;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x2F: {
                loadMap(7);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 152;
                plrPixelY = 292;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                // The sense is reversed compared with stage 0x0D. A match here clears the block
                // and skips the maid, while a mismatch loads role0 with maid position {68, 244}.
                if (game.destination == 0x35) {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[61 + i % 4][17 + i / 4] = 0;
                    }
                } else {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role0.png");
                    maidPositions = new int[][]{
                            {68, 244}
                    };
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[2];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/sx" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {9, 205},
                        {210, 224},
                };
                sprites = null;
                sprites = new Actor[4];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x30: {
                loadMap(8);
                actor.setAnimation(0, 0);
                walkDirection = 4;
                plrPixelX = 68;
                plrPixelY = 104;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                // Uses != so a match with 0x33 clears the block and any other value loads the
                // maid. The maid position is assigned after the clearing loop; the two do not depend
                // on each other.
                if (game.destination != 0x33) {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role2.png");
                    maidPositions = new int[][]{
                            {0x6C, 0x88}
                    };
                } else {
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[34 + i % 4][27 + i / 4] = 0;
                    }
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[5];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/sl" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x0C, 0x9C},
                        {0x39, 0x108},
                        {0x10, 0x10A},
                        {0x68, 0x10A},
                        {0xC9, 0xD7},
                };
                sprites = null;
                sprites = new Actor[7];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x31: {
                loadMap(9);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 64;
                plrPixelY = 284;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                // A match clears the block and leaves maidImages null. Anything else loads role1
                // with maid position {0x10, 0xE0}.
                if (game.destination == 0x34) {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[56 + i % 4][4 + i / 4] = 0;
                    }
                } else {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role1.png");
                    maidPositions = new int[][]{
                            {0x10, 0xE0}
                    };
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[4];
                for (int i = 0; i < spriteImages.length; i++) {
                    if (i < 2) {
                        spriteImages[i] = GameCanvas.loadImage("/sp/da" + String.valueOf(i) + ".png");
                    } else {
                        // The file index is i, so slots 2 and 3 load sl2 and sl3, not sl0 and sl1.
                        spriteImages[i] = GameCanvas.loadImage("/sp/sl" + String.valueOf(i) + ".png");
                    }
                }
                spritePositions = new int[][]{
                        {0x0B, 0x96},
                        {0x95, 0xE4},
                        {0x6C, 0xD5},
                        {0xC6, 0xD5},
                };
                sprites = null;
                sprites = new Actor[6];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x33: {
                loadMap(1);
                actor.setAnimation(4, 0);
                walkDirection = 4;
                plrPixelX = 368;
                plrPixelY = 240;
                cameraX = 156;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                maidPositions = new int[][]{
                        {0, 0}
                };
                for (int i = 0; i < 4 * 6; i++) {
                    collisionMap[45 + i % 4][90 + i / 4] = 0;
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[5];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/dt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0xA2, 0xCD},
                        {0x6B, 0x106},
                        {0x11A, 0x106},
                        {0xB5, 0x11E},
                        {0x54, 0x9E},
                };
                sprites = null;
                sprites = new Actor[7];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x40: {
                loadMap(4);
                actor.setAnimation(4, 0);
                walkDirection = 4;
                plrPixelX = 360;
                plrPixelY = 216;
                cameraX = 156;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[1];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/kt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x169, 0x17B},
                };
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x4A: {
                loadMap(4);
                actor.setAnimation(0, 0);
                walkDirection = 4;
                plrPixelX = 316;
                plrPixelY = 112;
                cameraX = 156;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[1];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/kt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x169, 0x17B},
                };
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x54: {
                loadMap(4);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 264;
                plrPixelY = 368;
                cameraX = 156;
                cameraY = 0x4C;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[1];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/kt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x169, 0x17B},
                };
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x5E: {
                loadMap(4);
                actor.setAnimation(0, 0);
                walkDirection = 4;
                plrPixelX = 64;
                plrPixelY = 116;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[1];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/kt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x169, 0x17B},
                };
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x68: {
                loadMap(4);
                actor.setAnimation(6, 0);
                walkDirection = 4;
                plrPixelX = 4;
                plrPixelY = 220;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[1];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/kt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x169, 0x17B},
                };
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x70: {
                loadMap(12);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 108;
                plrPixelY = 284;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x73: {
                loadMap(5);
                actor.setAnimation(4, 0);
                walkDirection = 4;
                plrPixelX = 184;
                plrPixelY = 160;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x79: {
                loadMap(1);
                actor.setAnimation(6, 0);
                walkDirection = 4;
                plrPixelX = 8;
                plrPixelY = 304;
                cameraX = 0;
                cameraY = 0x4C;
                maidImages = null;
                maidPositions = null;
                maidPositions = new int[][]{
                        {0, 0}
                };
                for (int i = 0; i < 4 * 6; i++) {
                    collisionMap[45 + i % 4][90 + i / 4] = 0;
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[5];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/dt" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0xA2, 0xCD},
                        {0x6B, 0x106},
                        {0x11A, 0x106},
                        {0xB5, 0x11E},
                        {0x54, 0x9E},
                };
                sprites = null;
                sprites = new Actor[7];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x87: {
                loadMap(5);
                actor.setAnimation(6, 0);
                walkDirection = 4;
                plrPixelX = 40;
                plrPixelY = 192;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x8E: {
                loadMap(2);
                actor.setAnimation(6, 0);
                walkDirection = 4;
                plrPixelX = 16;
                plrPixelY = 192;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spriteImages = new Image[2];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/hy" + String.valueOf(i) + ".png");
                }
                spritePositions = null;
                spritePositions = new int[][]{
                        {0x7F, 0x9A},
                        {0x00, 0x18F}
                };
                sprites = null;
                sprites = new Actor[3];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0xD6: {
                loadMap(14);
                actor.setAnimation(2, 0);
                walkDirection = 4;
                plrPixelX = 96;
                plrPixelY = 288;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                if (game.destination == 0x35) {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role0.png");
                    maidPositions = new int[][]{
                            {180, 64}
                    };
                } else {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[16 + i % 4][45 + i / 4] = 0;
                    }
                }
                // This stage loads no sprite images. Only the player and maid slots are built,
                // so sprites has exactly two entries.
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
            }
            break;
            case 0x19A: {
                loadMap(10);
                actor.setAnimation(4, 0);
                walkDirection = 4;
                plrPixelX = 208;
                plrPixelY = 160;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                // A match clears the block at first index 51..54 and second index 5..8. Anything
                // else loads role3.
                if (game.destination == 0x36) {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[51 + i % 4][5 + i / 4] = 0;
                    }
                } else {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role3.png");
                    maidPositions = new int[][]{
                            {0x14, 0xCC}
                    };
                }
                spritePositions = null;
                spriteImages = null;
                spriteImages = new Image[3];
                for (int i = 0; i < spriteImages.length; i++) {
                    if (i < 2) {
                        spriteImages[i] = GameCanvas.loadImage("/sp/sl" + String.valueOf(i) + ".png");
                    } else {
                        // Slot 2 loads sl3 by name, so this stage uses sl0, sl1 and sl3 and never
                        // sl2.
                        spriteImages[i] = GameCanvas.loadImage("/sp/sl3.png");
                    }
                }
                spritePositions = new int[][]{
                        {0xBE, 0xF3},
                        {0x14, 0x106},
                        {0x43, 0x101},
                };
                sprites = null;
                sprites = new Actor[5];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x1FF: {
                loadMap(11);
                actor.setAnimation(6, 0);
                walkDirection = 4;
                plrPixelX = 8;
                plrPixelY = 156;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[4];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/ct" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x5E, 0x70},
                        {0x4C, 0x95},
                        {0x0D, 0x115},
                        {0xD5, 0x124},
                };
                sprites = null;
                // No maid in this stage, so the four images fill slots 1..4 of a five-slot
                // array.
                sprites = new Actor[5];
                sprites[0] = new Actor(0, 0, plrPixelY);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[1 + i] = new Actor(1 + i, 1 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x201: {
                loadMap(13);
                actor.setAnimation(4, 0);
                walkDirection = 4;
                plrPixelX = 216;
                plrPixelY = 164;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                if (game.destination == 0x34) {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role1.png");
                    maidPositions = new int[][]{
                            {0x54, 0xAC}
                    };
                } else {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[43 + i % 4][21 + i / 4] = 0;
                    }
                }
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[2];
                for (int i = 0; i < spriteImages.length; i++) {
                    spriteImages[i] = GameCanvas.loadImage("/sp/cf" + String.valueOf(i) + ".png");
                }
                spritePositions = new int[][]{
                        {0x0D, 0x105},
                        {0xB4, 0xF6},
                };
                sprites = null;
                sprites = new Actor[4];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x4BF: {
                loadMap(15);
                actor.setAnimation(6, 0);
                walkDirection = 4;
                plrPixelX = 8;
                plrPixelY = 164;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                if (game.destination == 0x36) {
                    maidImages = new Image[1];
                    maidImages[0] = GameCanvas.loadImage("/role/role3.png");
                    maidPositions = new int[][]{
                            {0x54, 0xE4}
                    };
                } else {
                    maidPositions = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[57 + i % 4][21 + i / 4] = 0;
                    }
                }
                spriteImages = null;
                spritePositions = null;
                spriteImages = new Image[3];
                for (int i = 0; i < spriteImages.length; i++) {
                    if (i == 0) {
                        spriteImages[i] = GameCanvas.loadImage("/sp/ct0.png");
                    } else {
                        // Offsets the index by one, so slots 1 and 2 load sf0 and sf1 after ct0 in
                        // slot 0.
                        spriteImages[i] = GameCanvas.loadImage("/sp/sf" + String.valueOf(i - 1) + ".png");
                    }
                }
                spritePositions = new int[][]{
                        {0x60, 0x99},
                        {0x3E, 0xA4},
                        {0x0B, 0x11C},
                };
                sprites = null;
                sprites = new Actor[5];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, maidPositions[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x5E8: {
                loadMap(12);
                actor.setAnimation(4, 0);
                walkDirection = 4;
                plrPixelX = 184;
                plrPixelY = 184;
                cameraX = 0;
                cameraY = 0;
                maidImages = null;
                maidPositions = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            // An unknown stage number changes nothing except the three fields nulled above. It
            // keeps the previous stage's sprites, maidPositions, player position and camera, and still
            // sets ready to true.
            default:
                break;
        }
        // Runs after every old array has been dropped and the new stage built, so the previous
        // stage's images and maps can be reclaimed before ready is set.
        System.gc();
        // Also reached through the default branch, so true here does not mean a known stage was
        // loaded.
        game.ready = true;
    }


    // Each check tests the four map cells next to one side of the 4x4-cell block at (plrPixelX, plrPixelY).
    private boolean hitTileAbove(int id) {
        boolean match = false;
        // Rows are indexed before columns. A plrPixelY under 4 gives row -1, so the lookup throws
        // ArrayIndexOutOfBoundsException.
        if (collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 0] == id
                && collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 1] == id
                && collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 2] == id
                && collisionMap[plrPixelY / 4 - 1][plrPixelX / 4 + 3] == id) {
            match = true;
        }
        return match;
    }

    private boolean hitTileBelow(int id) {
        boolean match = false;
        // The row plrPixelY / 4 + 4 must be below collisionMap.length, so the block's bottom row cannot
        // be the map's last row.
        if (collisionMap[plrPixelY / 4 + 4][plrPixelX / 4 + 0] == id
                && collisionMap[plrPixelY / 4 + 4][plrPixelX / 4 + 1] == id
                && collisionMap[plrPixelY / 4 + 4][plrPixelX / 4 + 2] == id
                && collisionMap[plrPixelY / 4 + 4][plrPixelX / 4 + 3] == id) {
            match = true;
        }
        return match;
    }

    private boolean hitTileLeft(int id) {
        boolean match = false;
        // A plrPixelX under 4 gives column -1 and throws.
        if (collisionMap[plrPixelY / 4 + 0][plrPixelX / 4 - 1] == id
                && collisionMap[plrPixelY / 4 + 1][plrPixelX / 4 - 1] == id
                && collisionMap[plrPixelY / 4 + 2][plrPixelX / 4 - 1] == id
                && collisionMap[plrPixelY / 4 + 3][plrPixelX / 4 - 1] == id) {
            match = true;
        }
        return match;
    }

    private boolean hitTileRight(int id) {
        boolean match = false;
        // For example, plrPixelX 10 gives column 2, so the block spans columns 2 to 5 and column 6 is
        // tested.
        if (collisionMap[plrPixelY / 4 + 0][plrPixelX / 4 + 4] == id
                && collisionMap[plrPixelY / 4 + 1][plrPixelX / 4 + 4] == id
                && collisionMap[plrPixelY / 4 + 2][plrPixelX / 4 + 4] == id
                && collisionMap[plrPixelY / 4 + 3][plrPixelX / 4 + 4] == id) {
            match = true;
        }
        return match;
    }
}
