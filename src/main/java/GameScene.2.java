import javax.microedition.lcdui.Image;

/**
 * Scene-side story events. Each check reads the actor's facing, the map cells around posX/posY and
 * the stage in eventFlags[0], and on a match it loads dialogLines, moves the stage on and raises
 * messageActive.
 */
public final class GameScene {

    private DialogBox dialog;

    public int eventId; 

    int scrollY;

    Camera actor;

    /**
     * One collisionMap cell spans 4 position units. posX = 20, posY = 40 maps to row 10, column 5.
     */
    int frame,posX, posY;

    Image popupImages[] ;

    /**
     * Index 0 holds the story stage. Index 1 is read and set only by checkKnifeEvents, so the
     * array needs at least two entries.
     */
    int eventFlags[];
    String dialogLines[];

    public int collisionMap[][] ;

    int anchors[][];

    boolean messageActive = false;

    public GameCanvas game;

    /**
     * Bookroom stages: 0 to 1 and 2 to 3 through the tile-5 row, 1 to 2 with item 54, 5 to 6 with
     * item 55. At stage 5 the tile-5 row also calls advanceStage.
     */
    private void checkBookEvents() {
        // Each facing value is paired with the hasMatch check for the same side: 2 with above, 0
        // with below, 4 with left.
        if (actor.getDirection() == 2) {
            // The stage test keeps this from firing again once the stage has moved past 1.
            if (game.selectedItem == 54 && hasMatchAbove(3) && eventFlags[0] == 1) {
                dialogLines = new String[]{
                    "{\u590f\u6708}\u9019\u4e9b\u66f8\u90fd\u662f\u5916\u516c\u770b\u904e\u7684\u55ce\uff1f\uff1f\u55ef\uff01\u9019\u672c\u66f8\u597d\u50cf\u653e\u932f\u5730\u65b9\u4e86\u3002\u6703\u4e0d\u6703\u6709\u4ec0\u9ebc\u8e4a\u8e7a\uff01\uff01",
                    "\u590f\u6708\u5f9e\u66f8\u6ac3\u4e2d\u53d6\u4e0b\u66f8\uff0c\u767c\u73fe\u66f8\u4e2d\u593e\u8457\u4e00\u500b\u9470\u5319\u3002"
                };
                eventFlags[0] = 2;
                // lineIndex indexes the new array, so it must be below its length (2 here). Only
                // the current line goes through extractSpeaker.
                dialogLines[game.lineIndex] = extractSpeaker(dialogLines[game.lineIndex]);
                // Raised only after dialogLines is fully prepared.
                messageActive = true;
            }
        } else if (actor.getDirection() == 0) {
            if (game.selectedItem == 55 && hasMatchBelow(4) && eventFlags[0] == 5) {
                dialogLines = new String[]{
                    "{\u590f\u6708}\u6069\uff1f\u9019\u66f8\u88cf\u597d\u50cf\u9084\u6709\u6771\u897f\u3002\u9470\u5319\u6703\u4e0d\u6703\u593e\u5728\u9019\u66f8\u88cf\u90a3\uff1f\uff1f",
                    "\u590f\u6708\u53d6\u904e\u66f8\uff0c\u6253\u958b\u3002\u679c\u7136\u767c\u73fe\u9470\u5319\u5c31\u5728\u5176\u4e2d\u3002",
                    "{\u590f\u6708}\u7d42\u65bc\u627e\u5230\u9470\u5319\u4e86\uff0c\u8d95\u5feb\u56de\u623f\u53bb\u53d6\u6700\u5f8c\u4e00\u5c01\u4fe1\u5427\uff01"
                };
                eventFlags[0] = 6;
                dialogLines[game.lineIndex] =  extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
            }
        }else if (actor.getDirection() == 4) {
            // Same dialogue and stage change as facing 0, reached from the left-side check.
            if (game.selectedItem == 55 && hasMatchLeft(4) && eventFlags[0] == 5) {
                dialogLines = new String[]{
                    "{\u590f\u6708}\u6069\uff1f\u9019\u66f8\u88cf\u597d\u50cf\u9084\u6709\u6771\u897f\u3002\u9470\u5319\u6703\u4e0d\u6703\u593e\u5728\u9019\u66f8\u88cf\u90a3\uff1f\uff1f",
                    "\u590f\u6708\u53d6\u904e\u66f8\uff0c\u6253\u958b\u3002\u679c\u7136\u767c\u73fe\u9470\u5319\u5c31\u5728\u5176\u4e2d\u3002",
                    "{\u590f\u6708}\u7d42\u65bc\u627e\u5230\u9470\u5319\u4e86\uff0c\u8d95\u5feb\u56de\u623f\u53bb\u53d6\u6700\u5f8c\u4e00\u5c01\u4fe1\u5427\uff01"
                };
                eventFlags[0] = 6;
                dialogLines[game.lineIndex] =  extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
            }
        }

        // 角色正上方那一排地圖格是否為 5
        if ((collisionMap[posY / 4 - 1][posX / 4] == 5 || collisionMap[posY / 4 - 1][posX / 4 + 1] == 5) && 
        (collisionMap[posY / 4 - 1][posX / 4 + 1] == 5 || collisionMap[posY / 4 - 1][posX / 4 + 2] == 5) && 
        (collisionMap[posY / 4 - 1][posX / 4 + 2] == 5 || collisionMap[posY / 4 - 1][posX / 4 + 3] == 5) && 
        actor.getDirection() == 2) {
            // Each stage branch returns, so one call starts at most one dialogue.
            if(eventFlags[0] == 0){
                dialogLines = new String[]{
                    "{\u590f\u6708}\u9019\u56de\u53ef\u8cbb\u4e86\uff01\uff01\u9019\u623f\u9593\u9019\u9ebc\u591a\u66f8\uff0c\u96a8\u4fbf\u4e00\u672c\u91cc\u52a0\u500b\u4fe1\u5c31\u5f97\u628a\u6211\u627e\u6b7b\uff01\uff01",
                    "{\u93e1\u6708}\u4e5f\u4e0d\u4e00\u5b9a\u554a\uff0c\u5c11\u723a\u4f60\u8981\u4e0d\u8981\u807d\u9019\u6b21\u7684\u63d0\u793a\uff01\uff01",
                    "{\u590f\u6708}\u7576\u7136\u4e86\uff01\uff01\u6211\u7b49\u7684\u5c31\u662f\u4f60\u9019\u8a71\uff01\uff01",
                    "{\u93e1\u6708}\u8001\u723a\u7576\u521d\u4e5f\u6c92\u4ec0\u9ebc\u7279\u6b8a\u4ea4\u5f85\u4e86\uff0c\u5927\u6982\u7684\u610f\u601d\u5c31\u662f\u9470\u5319\u5728\u9019\u5c4b\u5b50\u88cf\uff0c\u548c\u9470\u5319\u5339\u914d\u7684\u6ac3\u5b50\u6211\u5c31\u4e0d\u77e5\u9053\u4e86\uff01",
                    "{\u590f\u6708}\u6ac3\u5b50\uff1f\u4f60\u600e\u9ebc\u77e5\u9053\u662f\u6ac3\u5b50\uff01\uff01\uff01\u800c\u4e0d\u662f\u76d2\u5b50\u6216\u7bb1\u5b50\u4e4b\u985e\u7684\uff01\uff01\u5feb\u8aaa\u4f60\u80af\u5b9a\u9084\u77e5\u9053\u5f88\u591a\u6771\u897f\uff01",
                    "{\u93e1\u6708}\u54ce\u5440\uff01\u771f\u7684\u4e0d\u80fd\u518d\u8aaa\u4e86\uff01\u518d\u5f8c\u4f86\u5c31\u8981\u5c11\u723a\u4f60\u81ea\u5df1\u627e\u4e86\uff01",
                    "{\u590f\u6708}\u6c92\u610f\u601d\uff01\uff01\u6211\u9084\u662f\u5148\u53bb\u627e\u9470\u5319\u5427\uff01"
                };
                eventFlags[0] = 1;
                dialogLines[game.lineIndex] = extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
                return;
            }
            if(eventFlags[0] == 2){
                dialogLines = new String[]{
                    "{\u590f\u6708}\u662f\u4e0d\u662f\u9019\u628a\u9470\u5319\uff1f\uff1f",
                    "{\u93e1\u6708}\u61c9\u8a72\u662f\u5427\uff0c\u9019\u66f8\u623f\u61c9\u8a72\u4e0d\u6703\u518d\u6709\u7b2c\u4e8c\u628a\u9470\u5319\u7684\u4e86\u3002",
                    "{\u590f\u6708}\u90a3\u597d\u6211\u5df2\u7d93\u627e\u5230\u9470\u5319\u4e86\uff0c\u544a\u8a34\u6211\u6ac3\u5b50\u5728\u90a3\u88cf\u5427\uff01\uff01",
                    "{\u93e1\u6708}\u4e0d\u53ef\u80fd\u7684\uff0c\u518d\u8aaa\u4e0b\u53bb\uff0c\u6211\u5c31\u6703\u72af\u898f\u4e86\uff01\uff01\u5c11\u723a\u4f60\u53ef\u80fd\u6703\u56e0\u6b64\u88ab\u9a45\u9010\u51fa\u53bb\u90a3\uff01\uff01\u6211\u9019\u4e5f\u662f\u70ba\u4e86\u4f60\u597d\u554a\u3002",
                    "{\u590f\u6708}\u54fc\uff01\uff01\u6211\u53bb\u627e\u6642\u7483\u5c0f\u59d0\u6253\u807d\u53bb\uff01\uff01\u5979\u53ef\u6bd4\u4f60\u597d\u8aaa\u8a71\u591a\u4e86\uff01\uff01",
                    "{\u93e1\u6708}\u5c11\u723a\uff01\uff01"
                };
                eventFlags[0] = 3;
                dialogLines[game.lineIndex] = extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
                return;
            }
            // Stage 5 moves on through advanceStage instead of a dialogue.
            if(eventFlags[0] == 5){
                advanceStage();
            }
        }
    }
    /**
     * Warehouse stages through the tile-3 row facing 2: 0 to 1, 2 to 3, and advanceStage at 6.
     * Stages 1 and 3 change elsewhere.
     */
    private void checkWarehouseEvents() {
        // Reads row posY/4 - 1, columns posX/4 to posX/4 + 3, so posY must be at least 4 and
        // posX/4 + 3 must lie inside the row. The three ORed pairs hold unless two neighbouring
        // cells both differ from 3. Cells 3,0,3,0 pass and 0,0,3,3 fail.
        if ((collisionMap[posY / 4 - 1][posX / 4] == 3 || collisionMap[posY / 4 - 1][posX / 4 + 1] == 3) && 
        (collisionMap[posY / 4 - 1][posX / 4 + 1] == 3 || collisionMap[posY / 4 - 1][posX / 4 + 2] == 3) && 
        (collisionMap[posY / 4 - 1][posX / 4 + 2] == 3 || collisionMap[posY / 4 - 1][posX / 4 + 3] == 3) && 
        actor.getDirection() == 2) {
            // Each dialogue line passes through extractSpeaker only when it becomes the current
            // line.
            if(eventFlags[0] == 0){
                dialogLines = new String[]{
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
                eventFlags[0] = 1;
                dialogLines[game.lineIndex] = extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
                return;
            }
            if(eventFlags[0] == 2){
                dialogLines = new String[]{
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
                eventFlags[0] = 3;
                dialogLines[game.lineIndex] = extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
                return;
            }
            // Here the stage advances at 6, not 5 as in the bookroom.
            if(eventFlags[0] == 6){
                advanceStage();
            }

        }

    }

    /**
     * Using item 51 on a matching cell above or below plays the knife dialogue once. eventFlags[1]
     * marks it done. eventFlags[0] stays at 1.
     */
    private void checkKnifeEvents() {
       
        if (actor.getDirection() == 2) {
            // The eventFlags[1] != 1 test blocks a replay while the stage is still 1.
            if (hasMatchAbove(3) && game.selectedItem == 51 && eventFlags[0] == 1 && eventFlags[1]!= 1 ) {
                dialogLines = new String[]{
                    "{\u590f\u6708}\u9019\u628a\u5200\u770b\u4f86\u5408\u9069\uff01\u4f60\u9019\u7834\u76d2\u5b50\u770b\u6211\u600e\u9ebc\u6536\u62fe\u4f60\uff01\uff01",
                    "\u590f\u6708\u7528\u5200\u958b\u59cb\u5728\u76d2\u5b50\u7684\u7e2b\u9699\u8655\u64ac\u52d5\uff0c\u7a81\u7136\u5200\u5b50\u6ed1\u812b\uff0c\u628a\u590f\u6708\u7684\u624b\u524c\u958b\u4e00\u500b\u5927\u6d1e\u3002",
                    "{\u590f\u6708}\u8981\u547d\u554a\uff01\uff01\u9019\u9ebc\u591a\u8840\uff0c\u4e00\u5b9a\u8981\u5148\u5305\u7d2e\u4e00\u4e0b\u4e86\uff01\uff01\u5f97\u8d95\u7dca\u53bb\u6c34\u7dd2\u7684\u623f\u9593\u627e\u4ed6\u5e6b\u5fd9\u5305\u7d2e\uff01"
                };
                dialogLines[game.lineIndex] = extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
                // Set last, after the dialogue is queued, so the check above blocks later calls.
                eventFlags[1] = 1;
                return;
            }
        }else if(actor.getDirection() == 0){
            // Same as facing 2 but checks the cells below. Nothing follows this branch, so it
            // needs no return.
            if(hasMatchBelow(3) && game.selectedItem == 51 && eventFlags[0] == 1 && eventFlags[1]!= 1)
            {
                dialogLines = new String[]{
                    "{\u590f\u6708}\u9019\u628a\u5200\u770b\u4f86\u5408\u9069\uff01\u4f60\u9019\u7834\u76d2\u5b50\u770b\u6211\u600e\u9ebc\u6536\u62fe\u4f60\uff01\uff01",
                    "\u590f\u6708\u7528\u5200\u958b\u59cb\u5728\u76d2\u5b50\u7684\u7e2b\u9699\u8655\u64ac\u52d5\uff0c\u7a81\u7136\u5200\u5b50\u6ed1\u812b\uff0c\u628a\u590f\u6708\u7684\u624b\u524c\u958b\u4e00\u500b\u5927\u6d1e\u3002",
                    "{\u590f\u6708}\u8981\u547d\u554a\uff01\uff01\u9019\u9ebc\u591a\u8840\uff0c\u4e00\u5b9a\u8981\u5148\u5305\u7d2e\u4e00\u4e0b\u4e86\uff01\uff01\u5f97\u8d95\u7dca\u53bb\u6c34\u7dd2\u7684\u623f\u9593\u627e\u4ed6\u5e6b\u5fd9\u5305\u7d2e\uff01"
                };
                // lineIndex must be below 3 for this array.
                dialogLines[game.lineIndex] = extractSpeaker(dialogLines[game.lineIndex]);
                messageActive = true;
                eventFlags[1] = 1;
            }
        }
        
    }
}
