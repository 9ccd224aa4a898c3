import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One scene of the walking game: moves the player on a collision grid, scrolls the camera, sorts
 * sprites by depth, counts down a timer and starts stage changes from trigger tiles.
 */
public final class GameScene {

	public GameCanvas engine;
	private Resources resources;
	Camera camera;
	int input;
	int playerX;
	int playerY;
	int cameraX;
	int cameraY;
	Image[] foregroundImages;
	int[][] foregroundPositions;
	Image[] animatedImages;
	int[][] animatedPositions;
	Sprite[] sprites;
	boolean awaitMessage;
	String[] messages;
	// 剩餘時間：分、秒，以及每秒的更新計數
	int type;
	int frameCounter;
	int blinkCounter;
	public int mapWidth;
	public int mapHeight;
	public int[][] collisionMap;
	Image backgroundImage;
	int scene;

	/**
	 * Draws the sprites in array order, which update() has sorted by y, so sprites lower on screen
	 * overlap the ones above them. Each scene maps sprite types to its own images and vertical
	 * lift. Scenes outside 1 to 15 draw nothing.
	 */
	private void drawActors(Graphics gfx) {

		switch (scene) {
		case 1:

			// 遍歷所有角色
			for (int i = 0; i < sprites.length; i++) {
				// 繪製角色
				switch (sprites[i].type) {
				// 主角
				case 0:
					// The player is drawn 8 px right of and 10 px above playerX and playerY.
					// nextFrame() runs once per paint, so the animation speed follows the paint
					// rate.
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					// Type 1 is the only type whose image may be absent, so it is the only draw
					// with a null check.
					if (foregroundImages != null) {
						// Anchor 0 means top-left in MIDP, so the offsets raise the image until
						// its base sits near the stored position.
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					// In scenes that use the foreground image, type n draws animatedImages[n - 2];
					// in the others it draws animatedImages[n - 1]. Both arrays must hold that
					// many entries for the current scene.
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - 23 - cameraY, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - 25 - cameraY, 0);
					break;
				case 4:
					gfx.drawImage(animatedImages[2], animatedPositions[2][0] - cameraX,
							animatedPositions[2][1] - 25 - cameraY, 0);
					break;
				case 5:
					gfx.drawImage(animatedImages[3], animatedPositions[3][0] - cameraX,
							animatedPositions[3][1] - 23 - cameraY, 0);
					break;
				case 6:
					gfx.drawImage(animatedImages[4], animatedPositions[4][0] - cameraX,
							animatedPositions[4][1] - 158 - cameraY, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - 60 - cameraY, 0);
					break;
				case 2:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - 107 - cameraY, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY - 40, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - cameraY - 30, 0);
					break;
				case 4:
					gfx.drawImage(animatedImages[2], animatedPositions[2][0] - cameraX,
							animatedPositions[2][1] - cameraY - 35, 0);
					break;
				case 5:
					gfx.drawImage(animatedImages[3], animatedPositions[3][0] - cameraX,
							animatedPositions[3][1] - cameraY - 30, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY - 50, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY - 25, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - cameraY - 20, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - cameraY - 38, 0);
					}
					break;
				case 2:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - 20 - cameraY, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - 12 - cameraY, 0);
					break;
				case 4:
					gfx.drawImage(animatedImages[2], animatedPositions[2][0] - cameraX,
							animatedPositions[2][1] - 10 - cameraY, 0);
					break;
				case 5:
					gfx.drawImage(animatedImages[3], animatedPositions[3][0] - cameraX,
							animatedPositions[3][1] - 10 - cameraY, 0);
					break;
				case 6:
					gfx.drawImage(animatedImages[4], animatedPositions[4][0] - cameraX,
							animatedPositions[4][1] - 25 - cameraY, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY - 30, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - cameraY - 15, 0);
					break;
				case 4:
					gfx.drawImage(animatedImages[2], animatedPositions[2][0] - cameraX,
							animatedPositions[2][1] - cameraY - 10, 0);
					break;
				case 5:
					gfx.drawImage(animatedImages[3], animatedPositions[3][0] - cameraX,
							animatedPositions[3][1] - cameraY - 10, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY - 30, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - cameraY - 15, 0);
					break;
				case 4:
					gfx.drawImage(animatedImages[2], animatedPositions[2][0] - cameraX,
							animatedPositions[2][1] - cameraY - 10, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY - 12, 0);
					break;
				case 2:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - cameraY - 20, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[2], animatedPositions[2][0] - cameraX,
							animatedPositions[2][1] - cameraY - 16, 0);
					break;
				case 4:
					gfx.drawImage(animatedImages[3], animatedPositions[3][0] - cameraX,
							animatedPositions[3][1] - cameraY - 30, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 12 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - cameraY - 40, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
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
					camera.paint(gfx, playerX + 8 - cameraX, playerY - 10 - cameraY);
					camera.nextFrame();
					break;
				case 1:
					if (foregroundImages != null) {
						gfx.drawImage(foregroundImages[0], foregroundPositions[0][0] - 8 - cameraX,
								foregroundPositions[0][1] - 38 - cameraY, 0);
					}
					break;
				case 2:
					gfx.drawImage(animatedImages[0], animatedPositions[0][0] - cameraX,
							animatedPositions[0][1] - cameraY - 30, 0);
					break;
				case 3:
					gfx.drawImage(animatedImages[1], animatedPositions[1][0] - cameraX,
							animatedPositions[1][1] - cameraY - 30, 0);
					break;
				case 4:
					gfx.drawImage(animatedImages[2], animatedPositions[2][0] - cameraX,
							animatedPositions[2][1] - cameraY - 30, 0);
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
		gfx.drawImage(backgroundImage, 0 - cameraX, 0 - cameraY, 0);
	}

	/**
	 * Called once per tick. While a message is pending it returns at once, so movement and the
	 * countdown both pause.
	 */
	public final void update() {
		int i;

		// 如果正在等待訊息, 則退出函數
		if (awaitMessage) {
			return;
		}
		// 如果輸入指令是走路的話 (碰撞地圖以 4 像素為一格)
		switch (input) {
		// 上
		case 0:

			// The player covers 4 by 4 collision cells (16 by 16 px) starting at playerX/4 and
			// playerY/4. A step is allowed only if all four cells of the row or column just beyond
			// that edge are 0. The map border must stay blocked, or these indexes leave the array.
			if (collisionMap[playerY / 4 - 1][playerX / 4] == 0
					&& collisionMap[playerY / 4 - 1][playerX / 4 + 1] == 0
					&& collisionMap[playerY / 4 - 1][playerX / 4 + 2] == 0
					&& collisionMap[playerY / 4 - 1][playerX / 4 + 3] == 0) {

				playerY -= 4;
				// The view is 240 by 320 px. The camera follows only while it is off the map edge
				// and the player is past the halfway line. Example: mapHeight 120 gives a 480 px
				// map, so cameraY stays between 0 and 160.
				if (cameraY > 0) {
					if (playerY < mapHeight * 4 - 160) {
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
			if (collisionMap[playerY / 4 + 4][playerX / 4] == 0
					&& collisionMap[playerY / 4 + 4][playerX / 4 + 1] == 0
					&& collisionMap[playerY / 4 + 4][playerX / 4 + 2] == 0
					&& collisionMap[playerY / 4 + 4][playerX / 4 + 3] == 0) {

				playerY += 4;
				if (playerY > 160) {
					if (cameraY < mapHeight * 4 - 320) {
						cameraY += 4;
					}
				}
			}

			interactDown();
			break;
		// 左
		case 2:
			if (collisionMap[playerY / 4][playerX / 4 - 1] == 0
					&& collisionMap[playerY / 4 + 1][playerX / 4 - 1] == 0
					&& collisionMap[playerY / 4 + 2][playerX / 4 - 1] == 0
					&& collisionMap[playerY / 4 + 3][playerX / 4 - 1] == 0) {

				playerX -= 4;
				if (cameraX > 0) {
					if (playerX < mapWidth * 4 - 120) {
						cameraX -= 4;
					}
				}
			}
			interactLeft();
			break;
		// 右
		case 3:
			if (collisionMap[playerY / 4][playerX / 4 + 4] == 0
					&& collisionMap[playerY / 4 + 1][playerX / 4 + 4] == 0
					&& collisionMap[playerY / 4 + 2][playerX / 4 + 4] == 0
					&& collisionMap[playerY / 4 + 3][playerX / 4 + 4] == 0) {

				playerX += 4;
				if (playerX > 120) {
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
			// The player's sprite takes playerY before sorting, so the player takes part in the
			// depth order.
			for (i = 0; i < sprites.length; i++) {
				if (sprites[i].type == 0) {
					sprites[i].y = playerY;
					break;
				}
			}
			// Bubble sort by y. The strict comparison leaves sprites with equal y in their
			// existing order, which keeps the drawing free of flicker.
			for (int j = 0; j < sprites.length; j++) {
				for (i = 0; i < sprites.length - 1; i++) {
					if (sprites[i].y > sprites[i + 1].y) {
						Sprite tmp = sprites[i + 1];
						sprites[i + 1] = sprites[i];
						sprites[i] = tmp;
					}
				}
			}
		}

		// 更新時間
		if (!GameCanvas.dialogOpen) {
			if (!awaitMessage) {
				// Every 20 ticks one second is taken off frameCounter. When it goes below 0 it
				// wraps to 59 and one minute is taken off type.
				blinkCounter++;
				if (blinkCounter == 20) {
					blinkCounter = 0;
					frameCounter--;
					if (frameCounter == -1) {
						frameCounter = 59;
						type--;
					}
					// When the time reaches 0:00, the ending flag is set and a random dialogue
					// opens. Engine progress values 50 to 55 then move to 100, 101, 102, 104, 105
					// and 106; 103 is never produced here.
					if (frameCounter == 0 && type == 0) {
						engine.endingSeen = true;
						engine.dialog = new DialogueBox(engine.randomInt(6));
						if (engine.frameCounter == 50) {
							engine.frameCounter = 100;

						} else if (engine.frameCounter == 51) {
							engine.frameCounter = 101;

						} else if (engine.frameCounter == 52) {
							engine.frameCounter = 102;

						} else if (engine.frameCounter == 53) {
							engine.frameCounter = 104;

						} else if (engine.frameCounter == 54) {
							engine.frameCounter = 105;

						} else if (engine.frameCounter == 55) {
							engine.frameCounter = 106;
						}

					}

				}

			}
		}
	}

	/**
	 * Splits "{speaker}text": the speaker goes to engine.menuTitle and the text after the closing
	 * brace is returned. menuTitle is cleared first, so a message without braces shows no speaker.
	 * If no "}" follows the opening brace position, the string is returned unchanged.
	 */
	private String extractSpeaker(String messageToSend) {
		int startIndex, endIndex;
		engine.menuTitle = null;
		System.out.println("FString == " + messageToSend);
		// 处理角色名称
		System.out.println("BString == " + messageToSend);
		startIndex = 0;
		endIndex = 0;

		// If there is no "{", indexOf gives -1 and startIndex becomes 0.
		startIndex = messageToSend.indexOf("{");
		startIndex++;

		if ((endIndex = messageToSend.indexOf("}")) > startIndex) {
			engine.menuTitle = GameCanvas.substringBetween(messageToSend, startIndex, endIndex);
			messageToSend = messageToSend.substring(endIndex + 1, messageToSend.length());

		}
		return messageToSend;
	}

	/**
	 * Stage changes reached by walking up. Every stage id passed to loadStage here and in the
	 * other interact methods begins with the current scene number.
	 */
	private void interactUp() {
		if (scene == 1) {
			if (hitTileAbove(3)) {
				// At engine progress 50 the exit is refused and a line is shown instead of loading
				// the stage.
				if (engine.frameCounter == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					// messages has one entry, so engine.lineIndex must be 0 here.
					messages[engine.lineIndex] = extractSpeaker(messages[engine.lineIndex]);
					awaitMessage = true;
				} else {
					loadStage(14);
				}
				camera.setAction(2, 0);
				// 4 matches no direction in update(), so the player stops instead of walking into
				// the trigger again next tick.
				input = 4;
				return;
			} else if (hitTileAbove(2)) {
				if (engine.frameCounter == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					messages[engine.lineIndex] = extractSpeaker(messages[engine.lineIndex]);
					awaitMessage = true;
				} else {
					loadStage(13);
				}
				camera.setAction(2, 0);
				input = 4;
				return;
			}
		}

		else if (scene == 2) {
			if (hitTileAbove(2)) {
				loadStage(21);
				return;
			}
		} else if (scene == 4) {
			if (hitTileAbove(5)) {
				loadStage(47);
				return;
			} else if (hitTileAbove(6)) {
				loadStage(49);
				return;
			}
		} else if (scene == 8) {
			if (hitTileAbove(2)) {

				loadStage(84);
				return;
			}
		} else if (scene == 14) {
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
		if (scene == 1) {
			if (hitTileBelow(6)) {

				loadStage(12);
				return;
			}

		} else if (scene == 3) {
			if (hitTileBelow(2)) {

				loadStage(31);
				return;
			}
		} else if (scene == 4) {
			if (hitTileBelow(2)) {

				loadStage(41);
				return;
			} else if (hitTileBelow(4)) {

				loadStage(48);
				return;
			}
		} else if (scene == 5) {
			if (hitTileBelow(4)) {

				loadStage(51);
				return;
			}
		} else if (scene == 7) {
			if (hitTileBelow(2)) {

				loadStage(74);
				return;
			}

		} else if (scene == 9) {
			if (hitTileBelow(2)) {

				loadStage(94);
				return;
			}
		} else if (scene == 12) {
			if (hitTileBelow(2)) {

				loadStage(121);
				return;
			}
		} else if (scene == 14) {
			if (hitTileBelow(2)) {

				loadStage(142);
				return;
			}
		}
	}

	/**
	 * Stage changes reached by walking left. Some exits are refused at certain engine progress
	 * values and show a line instead.
	 */
	private void interactLeft() {
		if (scene == 1) {

			if (hitTileLeft(4)) {
				if (engine.frameCounter == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					messages[engine.lineIndex] = extractSpeaker(messages[engine.lineIndex]);
					awaitMessage = true;
					camera.setAction(4, 0);
					input = 4;
					return;
				} else {
					loadStage(112);
					return;
				}
			}
		}

		else if (scene == 2) {
			if (hitTileLeft(3)) {
				// This exit opens only once progress has passed 52.
				if (engine.frameCounter == 50 || engine.frameCounter == 51 || engine.frameCounter == 52) {
					messages = new String[] { "{夏月}應該不在這邊吧。。。。" };
					messages[engine.lineIndex] = extractSpeaker(messages[engine.lineIndex]);
					awaitMessage = true;
					camera.setAction(4, 0);
					input = 4;
					return;
				} else {
					loadStage(214);
					return;
				}
			}

		} else if (scene == 6) {
			if (hitTileLeft(2)) {

				loadStage(64);
				return;
			}
		} else if (scene == 4) {
			if (hitTileLeft(7)) {

				loadStage(410);
				return;
			}
		} else if (scene == 11) {
			if (hitTileLeft(2)) {

				loadStage(115);
				return;
			}

		} else if (scene == 5) {
			if (hitTileLeft(3)) {
				// The door is locked only at progress 51; every other value lets the player
				// through.
				if (engine.frameCounter == 51) {
					messages = new String[] { "門被鎖上了。。。。。。" };
					messages[engine.lineIndex] = extractSpeaker(messages[engine.lineIndex]);
					awaitMessage = true;
					camera.setAction(4, 0);
					input = 4;
					return;
				} else {
					loadStage(513);
					return;
				}
			}

		} else if (scene == 14) {
			if (hitTileLeft(2)) {

				loadStage(142);
				return;
			}
		} else if (scene == 15) {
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
		if (scene == 1) {
			if (hitTileRight(5)) {
				if (engine.frameCounter == 50) {
					messages = new String[] { "{時璃}主人！請不要亂跑哦~" };
					messages[engine.lineIndex] = extractSpeaker(messages[engine.lineIndex]);
					awaitMessage = true;
					camera.setAction(6, 0);
					input = 4;
					return;
				} else {
					loadStage(15);
					return;
				}

			}
		} else if (scene == 4) {
			if (hitTileRight(3)) {

				loadStage(46);
				return;
			}
		} else if (scene == 10) {
			if (hitTileRight(2)) {

				loadStage(104);
				return;
			}

		} else if (scene == 5) {
			if (hitTileRight(2)) {

				loadStage(511);
				return;
			}

		} else if (scene == 12) {
			if (hitTileRight(3)) {
				// Locked for progress 51 to 53; progress 50 and anything from 54 up loads stage
				// 1215.
				if (engine.frameCounter == 51 || engine.frameCounter == 52 || engine.frameCounter == 53) {
					messages = new String[] { "門被鎖上了。。。。。。" };
					messages[engine.lineIndex] = extractSpeaker(messages[engine.lineIndex]);
					awaitMessage = true;
					camera.setAction(6, 0);
					input = 4;
					return;
				} else {
					loadStage(1215);
					return;
				}
			}
		} else if (scene == 13) {
			if (hitTileRight(2)) {

				loadStage(135);
				return;
			}
		} else if (scene == 14) {
			if (hitTileRight(2)) {

				loadStage(142);
				return;
			}
		}
	}
}
