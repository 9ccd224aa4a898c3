import javax.microedition.lcdui.Image;

/**
 * Holds the state the story events work on: player position, camera, the collision map, the story
 * flags and the lines currently set in messages.
 */
public final class GameScene {
    public Game game;
    private DialogBox dialog;
    Camera camera;
    int scrollX;
    int playerX;
    int playerY;
    int scrollY;
    Image[] images;
    boolean messageShown;
    String[] messages;
    /**
     * These are story flags. This class reads and writes indices 0 to 2, so the array needs at
     * least three entries.
     */
    int[] flags;
    public int eventId;
    /**
     * Indexed [row][column], where rows come from playerY / 4 and columns from playerX / 4.
     */
    public int[][] collisionMap;  //碰撞地圖資料

    // Picks the story dialogue for what the player is facing in the current scene.
    private void checkStoryEvents() {
        // Each direction value is paired with one neighbour test: 2 with hasMatchAbove, 0 with
        // hasMatchBelow, 4 with hasMatchLeft and 6 with hasMatchRight. Any other direction skips
        // straight to the tile-8 check.
        if (camera.getDirection() == 2) {
            // Direction 2 inverts the test the other directions use. The scene 51 check runs only
            // when none of tiles 3, 4, 5, 6, 9 or 10 is above, and the shared fallback below runs
            // when any of them is.
            if (!hasMatchAbove(3) && !hasMatchAbove(4) && !hasMatchAbove(5) && !hasMatchAbove(6) && !hasMatchAbove(9) && !hasMatchAbove(10)) {
                // Tile 7 outside scene 51 leaves messages and messageShown as they were.
                if (hasMatchAbove(7) && game.sceneId == 51) {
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
                if (game.sceneId == 52) {
                    // flags[1] == 0 makes this a one-time event. Both flags[1] and flags[2] become
                    // 1, and flags[2] later unlocks the stage advance at the tile-8 check.
                    if (hasMatchAbove(3) && flags[0] == 2 && flags[1] == 0) {
                        messages = null;
                        messages = new String[4];
                        messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                        messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                        messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                        messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                        flags[1] = 1;
                        flags[2] = 1;
                    }
                } else if (game.sceneId == 53) {
                    if (hasMatchAbove(5)) {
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
                    } else if (hasMatchAbove(4) && flags[0] == 4) {
                        messages = null;
                        messages = new String[1];
                        messages[0] = "{\u590f\u6708}\u539f\u4f86\u5de5\u5177\u90fd\u5728\u9019\u88cf\u554a\uff0c\u5bb3\u5f97\u6211\u515c\u4e86\u9019\u9ebc\u4e00\u5927\u5708\uff0c\u4e0d\u904e\u4e5f\u597d\u5a23\u611b\u5c0f\u59d0\u548c\u6211\u7684\u95dc\u4fc2\u4e5f\u6709\u4e86\u8f49\u6a5f\u4e86\uff0c\u4e5f\u7b97\u662f\u597d\u4e8b\u5427\uff01\uff01OK\u62ff\u5230\u5de5\u5177\u4e86\uff0c\u8d95\u7dca\u958b\u5de5\u5427\uff01\uff01";
                        flags[0] = 5;
                    }
                } else if (game.sceneId == 54 && hasMatchAbove(6) && flags[0] == 4) {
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
        } else if (camera.getDirection() == 0) {
            // Directions 0, 4 and 6 repeat the scene 52 and 53 logic using hasMatchBelow,
            // hasMatchLeft and hasMatchRight. A change to one branch has to be copied into the
            // others to keep them in step.
            if (hasMatchBelow(3) || hasMatchBelow(4) || hasMatchBelow(5) || hasMatchBelow(6) || hasMatchBelow(9) || hasMatchBelow(10)) {
                messages = new String[1];
                messages[0] = "{\u590f\u6708}\u9019\u88cf\u61c9\u8a72\u6c92\u6709\u4ec0\u9ebc\u6211\u9700\u8981\u7684\u6771\u897f\uff0c\u9084\u662f\u8d95\u5feb\u627e\u6771\u897f\u8981\u7dca\uff01";
                if (game.sceneId == 52) {
                    if (hasMatchBelow(3) && flags[0] == 2 && flags[1] == 0) {
                        messages = null;
                        messages = new String[4];
                        messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                        messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                        messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                        messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                        flags[2] = 1;
                        flags[1] = 1;
                    }
                } else if (game.sceneId == 53) {
                    // Scene 53 checks tile 5 before tile 4, so when both are found only the tile 5
                    // case runs.
                    if (hasMatchBelow(5)) {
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
                    } else if (hasMatchBelow(4) && flags[0] == 4) {
                        messages = null;
                        messages = new String[1];
                        messages[0] = "{\u590f\u6708}\u539f\u4f86\u5de5\u5177\u90fd\u5728\u9019\u88cf\u554a\uff0c\u5bb3\u5f97\u6211\u515c\u4e86\u9019\u9ebc\u4e00\u5927\u5708\uff0c\u4e0d\u904e\u4e5f\u597d\u5a23\u611b\u5c0f\u59d0\u548c\u6211\u7684\u95dc\u4fc2\u4e5f\u6709\u4e86\u8f49\u6a5f\u4e86\uff0c\u4e5f\u7b97\u662f\u597d\u4e8b\u5427\uff01\uff01OK\u62ff\u5230\u5de5\u5177\u4e86\uff0c\u8d95\u7dca\u958b\u5de5\u5427\uff01\uff01";
                        flags[0] = 5;
                    }
                }
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
            }
        } else if (camera.getDirection() == 4) {
            if (hasMatchLeft(3) || hasMatchLeft(4) || hasMatchLeft(5) || hasMatchLeft(6) || hasMatchLeft(9) || hasMatchLeft(10)) {
                messages = new String[1];
                messages[0] = "{\u590f\u6708}\u9019\u88cf\u61c9\u8a72\u6c92\u6709\u4ec0\u9ebc\u6211\u9700\u8981\u7684\u6771\u897f\uff0c\u9084\u662f\u8d95\u5feb\u627e\u6771\u897f\u8981\u7dca\uff01";
                if (game.sceneId == 52) {
                    if (hasMatchLeft(3) && flags[0] == 2 && flags[1] == 0) {
                        messages = null;
                        messages = new String[4];
                        messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                        messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                        messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                        messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                        flags[2] = 1;
                        flags[1] = 1;
                    }
                } else if (game.sceneId == 53) {
                    if (hasMatchLeft(5)) {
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
                    } else if (hasMatchLeft(4) && flags[0] == 4) {
                        messages = null;
                        messages = new String[1];
                        messages[0] = "{\u590f\u6708}\u539f\u4f86\u5de5\u5177\u90fd\u5728\u9019\u88cf\u554a\uff0c\u5bb3\u5f97\u6211\u515c\u4e86\u9019\u9ebc\u4e00\u5927\u5708\uff0c\u4e0d\u904e\u4e5f\u597d\u5a23\u611b\u5c0f\u59d0\u548c\u6211\u7684\u95dc\u4fc2\u4e5f\u6709\u4e86\u8f49\u6a5f\u4e86\uff0c\u4e5f\u7b97\u662f\u597d\u4e8b\u5427\uff01\uff01OK\u62ff\u5230\u5de5\u5177\u4e86\uff0c\u8d95\u7dca\u958b\u5de5\u5427\uff01\uff01";
                        flags[0] = 5;
                    }
                }
                messages[game.lineIndex] = extractSpeaker(messages[game.lineIndex]);
                messageShown = true;
            }
        } else if (camera.getDirection() == 6 && (hasMatchRight(3) || hasMatchRight(4) || hasMatchRight(5) || hasMatchRight(6) || hasMatchRight(9) || hasMatchRight(10))) {
            messages = new String[1];
            messages[0] = "{\u590f\u6708}\u9019\u88cf\u61c9\u8a72\u6c92\u6709\u4ec0\u9ebc\u6211\u9700\u8981\u7684\u6771\u897f\uff0c\u9084\u662f\u8d95\u5feb\u627e\u6771\u897f\u8981\u7dca\uff01";
            if (game.sceneId == 52) {
                if (hasMatchRight(3) && flags[0] == 2 && flags[1] == 0) {
                    messages = null;
                    messages = new String[4];
                    messages[0] = "{\u590f\u6708}\u54ce\uff0c\u9019\u4e9b\u76d2\u5b50\u4e0b\u9762\u597d\u50cf\u6709\u4ec0\u9ebc\u6771\u897f\u554a\uff01\uff01\u53ef\u662f\u58d3\u7684\u9019\u9ebc\u7262\uff01\uff01\u770b\u4f86\u8981\u628a\u9019\u4e9b\u76d2\u5b50\u534a\u958b\u624d\u53ef\u4ee5\u4e86\uff01\uff01";
                    messages[1] = "\u534a\u500b\u5c0f\u6642\u4ee5\u5f8c\u3002";
                    messages[2] = "{\u590f\u6708}\u4e5f\u6c92\u4ec0\u9ebc\u65b0\u9bae\u7684\u55ce\uff01\u4e0d\u5c31\u662f\u500b\u6a23\u5b50\u597d\u770b\u9ede\u7684\u7bb1\u5b50\u55ce\uff01\uff01\u54ce\u5440\u9019\u7bb1\u5b50\u9084\u5e36\u9396\u90a3\uff01\uff01\u9019\u4e0d\u662f\u73a9\u4eba\u55ce\uff01\uff01\u6211\u5feb\u760b\u4e86\uff01\uff01\u6298\u9a30\u4e86\u534a\u500b\u5c0f\u6642\u5c31\u627e\u5230\u500b\u7834\u76d2\u5b50\uff0c\u9084\u6253\u4e0d\u958b\uff01\uff01";
                    messages[3] = "{\u590f\u6708}\u54ce\uff0c\u9019\u9084\u6709\u500b\u5c0f\u888b\uff0c\u597d\u50cf\u662f\u500b\u662f\u628a\u9470\u5319\uff01\uff01\u9019\u662f\u5e79\u5565\u7528\u7684\uff01\uff01\u660e\u986f\u4e0d\u662f\u9019\u7bb1\u5b50\u7684\u9470\u5319\u554a\uff01\u9084\u662f\u5148\u56de\u53bb\u554f\u554f\u5a23\u611b\u5427\uff01";
                    flags[2] = 1;
                    flags[1] = 1;
                }
            } else if (game.sceneId == 53) {
                if (hasMatchRight(5)) {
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
                } else if (hasMatchRight(4) && flags[0] == 4) {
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
        // row above the player across columns c to c+3, where c = playerX / 4. The three pairs
        // pass when, for example, columns c+1 and c+2 both hold 8. With playerX = 40 and playerY =
        // 20, that is row 4, columns 11 and 12. playerY must be at least 4 and c+3 must lie inside
        // the row, or the lookup throws ArrayIndexOutOfBoundsException.
        if (((collisionMap[playerY / 4 - 1][playerX / 4] == 8) || (collisionMap[playerY / 4 - 1][playerX / 4 + 1] == 8))
                && ((collisionMap[playerY / 4 - 1][playerX / 4 + 1] == 8) || (collisionMap[playerY / 4 - 1][playerX / 4 + 2] == 8))
                && ((collisionMap[playerY / 4 - 1][playerX / 4 + 2] == 8) || (collisionMap[playerY / 4 - 1][playerX / 4 + 3] == 8))
                && (camera.getDirection() == 2)) {
            // Once flags[2] is 1 (set by the scene 52 box event), this spot moves the stage on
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
}
