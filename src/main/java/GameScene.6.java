import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {
    private static final int MSG_X = 12;
    private static final int MSG_Y = 260;

    public GameCanvas game;
    private DialogBox dialog;
    Camera actor;
    int frame;
    int posX;
    int posY;
    Image[] mcImages;
    /** actors (character sprites on the ground) */
    Actor[] sprites;
    boolean messageShown;
    Image background2;
    String[] messages;
    int[] flags;
    Image[] digitImages;
    int minutes;
    int counter;
    public int eventId;
    public int dataSize;
    public byte[] overlayBytes;

    /** actor (character sprite on the ground) collision map */
    public int[][] collisionMap;

    /**
     * Checks whether the actor stands facing the tiles marked 3 in the row above
     * and, if so, shows the dialogue that fits the current event and story progress.
     */
    private void checkStoryTrigger() {
        // Tiles are 4 pixels, so this tests the row just above the actor's tile, columns posX/4 to
        // posX/4+3. Each adjacent pair must hold at least one 3, and the actor must face direction
        // 2. posY must be at least 4 or the row index becomes -1 and throws.
        if ((collisionMap[posY/4-1][posX/4] == 3 || collisionMap[posY/4-1][posX/4+1] == 3)
                && (collisionMap[posY/4-1][posX/4+1] == 3 || collisionMap[posY/4-1][posX / 4+2] == 3)
                && (collisionMap[posY/4-1][posX/4+2] == 3 || collisionMap[posY/4-1][posX / 4+3] == 3)
                && actor.getDirection() == 2) {
            // This one-line set is the fallback. It is replaced only when both the frame counter
            // and the flag value match one of the cases below.
            messages = new String[]{"{\u6642\u7483}\u9019\u88cf\u662f\u6211\u81ea\u5df1\u7684\u79c1\u4eba\u7a7a\u9593\uff0c\u5c11\u723a\u6c92\u4ec0\u9ebc\u4e8b\u5c31\u5148\u56de\u53bb\u5427\u3002"};
            
            // Moving flags[0] from 3 to 4 makes this exchange play once. Later visits fall back to
            // the one-line set.
            if (game.frameCounter == 54) {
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
            else if (game.frameCounter == 55) {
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
	        // The counter's two digits land at x 38 and 53.
	        drawNumber(g, counter, 38, 10, 15);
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
            paintActors(g);
        }
        

        if(messageShown) {
       	
        	// The dialog box's y of 320 minus its height puts its bottom edge on the screen's
        	// bottom edge.
        	game.drawSubtitle(g, 0, 211);
        	
        	//draw dialog box
            g.drawImage(background2, 0,  240 + 80 - background2.getHeight(), 0);
        	
          //limit clip
            g.setClip(0, MSG_Y, 240, 320 - MSG_Y + 13);
        	
        	
        	// The clip is 320 - 260 + 13 = 73 pixels tall from MSG_Y, which keeps typed text
        	// inside the box area. Text lines are spaced by the font height plus 3.
        	if (messages != null)
                game.drawTypedText(g, messages[game.lineIndex], MSG_X, MSG_Y, game.charWidth, game.font.getHeight()+3);
        	
        	// The full clip must be restored here, otherwise the menu and HUD would be cut to the
        	// text strip.
        	g.setClip(0, 0, 240, 320);
        } else {
            g.drawImage(game.iconImages[0], 0, 320 - game.iconImages[0].getHeight(),
                    0);
        }

        // draw menu box
        if (GameCanvas.dialogOpen) {
            // The menu is centred horizontally by its own width. The cursor sits 23 pixels into
            // it, at y 96 + cgIndex * 30, so cgIndex 2 gives 156.
            g.drawImage(game.menuImages[0], (240 - game.menuImages[0].getWidth()) / 2, 60, 0);
            g.drawImage(game.menuImages[2], (240 - game.menuImages[0].getWidth()) / 2 + 23, 96 + game.cgIndex * 30, 0);
            if (!game.autoplay) {
                g.drawImage(game.menuImages[1], (240 - game.menuImages[0].getWidth()) / 2 + 98, 117, 0);
            }

            // The help page is drawn over the open menu, on top of strImage placed at the origin.
            if (game.helpPage != null) {
                g.drawImage(game.strImage, 0, 0, 0);
                game.helpPage.paint(g, true);
            }
        }
        
       
          drawHud(g);
    }
}
