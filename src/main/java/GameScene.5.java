import javax.microedition.lcdui.Image;

/**
 * Holds the state the scripted events read; each runEvent method builds a new messages array and
 * sets messageShown when the player stands at a trigger.
 */
public final class GameScene {
    public GameCanvas game;         // 遊戲主畫布
    private GameFont font;          // 字型
    Camera actor;                   // 主角攝影機
    int posX;                       // 角色X座標
    int posY;                       // 角色Y座標
    boolean messageShown;           // 是否顯示訊息
    Image background2;              // 背景圖片
    String[] messages;              // 對話內容陣列
    /**
     * flags[0] is a story stage that the events advance 0 to 1, 3 to 4 and 4 to 5; flags[2] is a
     * one-shot marker that goes from 0 to 1.
     */
    int[] flags;                    // 旗標陣列，控制事件進度
    public int eventId;             // 目前事件ID
    /**
     * Indexed [row][column] in 4-pixel cells; the events treat value 3 as a trigger cell.
     */
    public int[][] collisionMap;    // 碰撞地圖

    // Event 1 - 水緒事件
    private void runEventOne() {
        // Checks four cells in the row above the player, columns posX/4 to posX/4+3. For example,
        // posX=20 and posY=36 checks row 8, columns 5 to 8. The three clauses need at least two of
        // these cells to be 3, at offsets 1 and 2, 0 and 2, or 1 and 3, so one trigger cell alone
        // never fires. A posY below 4 gives row -1 and throws, and so does a row shorter than
        // posX/4+4.
        if ( (   // 檢查角色是否在事件觸發範圍內
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 3)
        )
        &&(
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 3)
        )
        &&(
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 3] == 3)
        )
        && this.actor.getDirection() == 2 ) {  // 角色面向特定方向
            // 事件內容1
            if ( this.flags[1] == 1 && this.flags[2] == 0  && this.game.frameCounter == (51)) {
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
                // Fires only on the exact frameCounter value 55 at stage 4. Moving to stage 5
                // below stops it from repeating.
                if ( this.game.frameCounter == (55) && this.flags[0] == 4 ) {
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
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 3)
        )
        &&(
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 3)
        )
        &&(
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 3] == 3)
        )
        && this.actor.getDirection() == 2 )
        {
            // Default line for every visit that matches no story branch, including frame 53 at a
            // stage other than 3.
            this.messages = new String[]{"{\u9d5c\u611b}\u9019\u88cf\u662f\u6211\u81ea\u5df1\u7684\u79c1\u4eba\u7a7a\u9593\uff0c\u5c11\u723a\u6c92\u4ec0\u9ebc\u4e8b\u5c31\u5148\u56de\u53bb\u5427\u3002"};
            // Frames 53 and 55 both move stage 3 to 4, each with its own dialogue. Either one
            // enables event one's frame-55 branch.
            if ( this.game.frameCounter == (53) ) {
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
                    // After this, the frame-55 branch below can no longer match, because it also
                    // needs stage 3.
                    this.flags[0] = 4;
                }
            }
            else if ( this.game.frameCounter == (55) && this.flags[0] == 3 ) {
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
                // Same result as the frame-53 branch, so whichever plays first locks out the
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
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 3)
        )
        && (
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 3)
        )
        && (
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 3) ||
            (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 3] == 3)
        )
        && this.actor.getDirection() == 2) {
            this.messages = new String[]{"{\u93e1\u6708}\u9019\u88cf\u662f\u6211\u81ea\u5df1\u7684\u79c1\u4eba\u7a7a\u9593\uff0c\u5c11\u723a\u6c92\u4ec0\u9ebc\u4e8b\u5c31\u5148\u56de\u53bb\u5427\u3002"};
            // Only the exact frameCounter value 55 can start this dialogue. Any other frame keeps
            // the default line.
            if ( this.game.frameCounter == (55) ) {
                // Plays only at stage 0, the start of the flags[0] chain.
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
}
