import javax.microedition.lcdui.Image;

/**
 * Holds the state of the current stage. loadStage replaces all of it at once, keyed by stage
 * number.
 */
public final class GameScene {

    public GameCanvas game;

    Camera camera;

    int plrLookingDirection;

    int plrPixelX, plrPixelY;

    int boxWidth;

    int scrollY;

    Image[] popupImages;

    public int eventId;

    /**
     * Every stage that sets it uses exactly one row, and anchors[0][1] feeds sprite slot 1.
     */
    int[][] anchors;

    Image[] spriteImages;
    /**
     * One row per entry of spriteImages, in the same order. Only the second value of each row is
     * read when actors are built.
     */
    int[][] spritePositions;
    /**
     * Slot 0 is the player. When a stage sets anchors, slot 1 belongs to the anchor, and the
     * sprite images follow.
     */
    Actor[] sprites;

    public byte[] overlayBytes;

    /**
     * Stages write 0 into fixed blocks of this array right after loadMap.
     */
    public int[][] collisionMap;

    Image background;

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
                camera.setPosition(0, 0);
                plrLookingDirection = 4;
                plrPixelX = 196;
                plrPixelY = 24;
                boxWidth = 76;
                scrollY = 0;
                popupImages = null;
                anchors = null;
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
                // anchors reserve slot 1 as well, so their arrays are 2 + spriteImages.length long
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
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 112;
                plrPixelY = 288;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                // Compares frameCounter for equality with one value. On a match the popup is
                // loaded and the cells stay blocked. Any other value leaves popupImages null and
                // clears the 4 by 4 block instead.
                if (game.frameCounter == 0x33) {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role2.png");
                    anchors = new int[][]{
                            {100, 200}
                    };
                } else {
                    anchors = new int[][]{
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
                // anchors must hold at least one row here even when no popup was loaded, which is
                // why both branches above assign it. The {0, 0} row gives slot 1 a value of 0,
                // while the popup row gives it 200.
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    // Sprite actors start at slot 2 because slot 1 belongs to the anchor. With
                    // four images the last lands in slot 5, the final entry of the six-slot array.
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x0E: {
                loadMap(4);
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 40;
                plrPixelY = 360;
                boxWidth = 0;
                scrollY = 0x4C;
                popupImages = null;
                anchors = null;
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
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 108;
                plrPixelY = 284;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x15: {
                loadMap(1);
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 232;
                plrPixelY = 368;
                boxWidth = 0x70;
                scrollY = 0x4C;
                popupImages = null;
                anchors = null;
                // Here a match with 0x32 loads role2 and sets anchor row {360, 0xB4}, so slot 1
                // receives 0xB4 (180).
                if (game.frameCounter == 0x32) {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role2.png");
                    anchors = new int[][]{
                            {360, 0xB4}
                    };
                } else {
                    anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                // Five images fill slots 2..6 of the seven-slot array.
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x1F: {
                loadMap(1);
                camera.setPosition(0, 0);
                plrLookingDirection = 4;
                plrPixelX = 116;
                plrPixelY = 116;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                // This stage has no popup branch. It always uses the {0, 0} anchor row and always
                // clears the block.
                anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x29: {
                loadMap(1);
                camera.setPosition(0, 0);
                plrLookingDirection = 4;
                plrPixelX = 32;
                plrPixelY = 192;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x2E: {
                loadMap(6);
                camera.setPosition(6, 0);
                plrLookingDirection = 4;
                plrPixelX = 8;
                plrPixelY = 232;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x2F: {
                loadMap(7);
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 152;
                plrPixelY = 292;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                // The sense is reversed compared with stage 0x0D. A match here clears the block
                // and skips the popup, while a mismatch loads role0 with anchor row {68, 244}.
                if (game.frameCounter == 0x35) {
                    anchors = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[61 + i % 4][17 + i / 4] = 0;
                    }
                } else {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role0.png");
                    anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x30: {
                loadMap(8);
                camera.setPosition(0, 0);
                plrLookingDirection = 4;
                plrPixelX = 68;
                plrPixelY = 104;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                // Uses != so a match with 0x33 clears the block and any other value loads the
                // popup. The anchor row is assigned after the clearing loop; the two do not depend
                // on each other.
                if (game.frameCounter != 0x33) {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role2.png");
                    anchors = new int[][]{
                            {0x6C, 0x88}
                    };
                } else {
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[34 + i % 4][27 + i / 4] = 0;
                    }
                    anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x31: {
                loadMap(9);
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 64;
                plrPixelY = 284;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                // A match clears the block and leaves popupImages null. Anything else loads role1
                // with anchor row {0x10, 0xE0}.
                if (game.frameCounter == 0x34) {
                    anchors = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[56 + i % 4][4 + i / 4] = 0;
                    }
                } else {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role1.png");
                    anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x33: {
                loadMap(1);
                camera.setPosition(4, 0);
                plrLookingDirection = 4;
                plrPixelX = 368;
                plrPixelY = 240;
                boxWidth = 156;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x40: {
                loadMap(4);
                camera.setPosition(4, 0);
                plrLookingDirection = 4;
                plrPixelX = 360;
                plrPixelY = 216;
                boxWidth = 156;
                scrollY = 0;
                popupImages = null;
                anchors = null;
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
                camera.setPosition(0, 0);
                plrLookingDirection = 4;
                plrPixelX = 316;
                plrPixelY = 112;
                boxWidth = 156;
                scrollY = 0;
                popupImages = null;
                anchors = null;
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
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 264;
                plrPixelY = 368;
                boxWidth = 156;
                scrollY = 0x4C;
                popupImages = null;
                anchors = null;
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
                camera.setPosition(0, 0);
                plrLookingDirection = 4;
                plrPixelX = 64;
                plrPixelY = 116;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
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
                camera.setPosition(6, 0);
                plrLookingDirection = 4;
                plrPixelX = 4;
                plrPixelY = 220;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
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
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 108;
                plrPixelY = 284;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x73: {
                loadMap(5);
                camera.setPosition(4, 0);
                plrLookingDirection = 4;
                plrPixelX = 184;
                plrPixelY = 160;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x79: {
                loadMap(1);
                camera.setPosition(6, 0);
                plrLookingDirection = 4;
                plrPixelX = 8;
                plrPixelY = 304;
                boxWidth = 0;
                scrollY = 0x4C;
                popupImages = null;
                anchors = null;
                anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x87: {
                loadMap(5);
                camera.setPosition(6, 0);
                plrLookingDirection = 4;
                plrPixelX = 40;
                plrPixelY = 192;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            case 0x8E: {
                loadMap(2);
                camera.setPosition(6, 0);
                plrLookingDirection = 4;
                plrPixelX = 16;
                plrPixelY = 192;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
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
                camera.setPosition(2, 0);
                plrLookingDirection = 4;
                plrPixelX = 96;
                plrPixelY = 288;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                if (game.frameCounter == 0x35) {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role0.png");
                    anchors = new int[][]{
                            {180, 64}
                    };
                } else {
                    anchors = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[16 + i % 4][45 + i / 4] = 0;
                    }
                }
                // This stage loads no sprite images. Only the player and anchor slots are built,
                // so sprites has exactly two entries.
                sprites = null;
                sprites = new Actor[2];
                sprites[0] = new Actor(0, 0, plrPixelY);
                sprites[1] = new Actor(1, 1, anchors[0][1]);
            }
            break;
            case 0x19A: {
                loadMap(10);
                camera.setPosition(4, 0);
                plrLookingDirection = 4;
                plrPixelX = 208;
                plrPixelY = 160;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                // A match clears the block at first index 51..54 and second index 5..8. Anything
                // else loads role3.
                if (game.frameCounter == 0x36) {
                    anchors = new int[][]{
                            {0, 0}
                    };
                    for (int i = 0; i < 4 * 4; i++) {
                        collisionMap[51 + i % 4][5 + i / 4] = 0;
                    }
                } else {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role3.png");
                    anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x1FF: {
                loadMap(11);
                camera.setPosition(6, 0);
                plrLookingDirection = 4;
                plrPixelX = 8;
                plrPixelY = 156;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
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
                // No anchor in this stage, so the four images fill slots 1..4 of a five-slot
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
                camera.setPosition(4, 0);
                plrLookingDirection = 4;
                plrPixelX = 216;
                plrPixelY = 164;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                if (game.frameCounter == 0x34) {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role1.png");
                    anchors = new int[][]{
                            {0x54, 0xAC}
                    };
                } else {
                    anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x4BF: {
                loadMap(15);
                camera.setPosition(6, 0);
                plrLookingDirection = 4;
                plrPixelX = 8;
                plrPixelY = 164;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                if (game.frameCounter == 0x36) {
                    popupImages = new Image[1];
                    popupImages[0] = GameCanvas.loadImage("/role/role3.png");
                    anchors = new int[][]{
                            {0x54, 0xE4}
                    };
                } else {
                    anchors = new int[][]{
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
                sprites[1] = new Actor(1, 1, anchors[0][1]);
                for (int i = 0; i < spriteImages.length; i++) {
                    sprites[2 + i] = new Actor(2 + i, 2 + i, spritePositions[i][1]);
                }
            }
            break;
            case 0x5E8: {
                loadMap(12);
                camera.setPosition(4, 0);
                plrLookingDirection = 4;
                plrPixelX = 184;
                plrPixelY = 184;
                boxWidth = 0;
                scrollY = 0;
                popupImages = null;
                anchors = null;
                spriteImages = null;
                spritePositions = null;
                sprites = null;
                sprites = new Actor[1];
                sprites[0] = new Actor(0, 0, plrPixelY);
            }
            break;
            // An unknown stage number changes nothing except the three fields nulled above. It
            // keeps the previous stage's sprites, anchors, player position and camera, and still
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

}
