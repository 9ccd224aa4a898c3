import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One canvas draws every screen, picked by phase, on a fixed 240x320 layout. Phase 0 and 1 use
 * images and images2, 2 uses the menu images, 3 is the story screen with dialog box or choices, 4
 * shows a loading line, 5 hands drawing to scene, 6 shows pendingText, 7 and 10 show cgImage, 8
 * shows endImage and 9 shows the help page.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Actor actor;
    public Actor otherActor;
    GameMain game;
    Scene scene;
    int phase;
    int cursor;
    boolean ready;
    Font bigFont;
    Font font;
    Image[] images;
    Image[] images2;
    int choice;
    boolean autoplay;
    int cgIndex;
    /**
     * This field is static, so every instance shares it.
     */
    static boolean dialogOpen;
    boolean busy2;
    Dialog dialog;
    int frameCounter;
    HelpPage helpPage;
    Image strImage;
    int cgStep;
    String[] lines;
    int lineIndex;
    Image diaBackRed;
    Image diaBackRed2;
    Image titleA1;
    Image background;
    Image backgroundImage;
    Image foregroundImage;
    int portraitKind;
    int clothId;
    Image[] frames;
    String pendingText;
    Image cgImage;
    Image cgBadge;
    boolean[] cgUnlocked;
    Image menuBack;
    Image[] menuImages;
    Image[] aImages;
    Image[] mcImages;
    Image[] iconImages;
    boolean endingSeen;
    Image endImage;
    boolean choosing;
    int choiceCount;
    String[] choices;
    int choiceIndex;
    int keyRepeat;
    int charWidth;
    private static String[] decodedStrings;
    private int checksum = 0;
    private Image bufferImage;
    private long byteCount;
    private static int decodeKey;

    /**
     * Only phase 5 reacts to a key release, and then scene must be non-null. Every place that
     * clears scene also moves phase away from 5.
     */
    public final void keyReleased(int keyCode) {
        Math.abs(keyCode);
        switch (this.phase) {
            case 5:
                this.scene.advance();
                break;
            default:
                break;
        }
    }

    public final void keyRepeated(int keyCode) {
        Math.abs(keyCode);
    }

    public final void paint(Graphics g) {
        // While decodeKey is below 1, no game screen is drawn. Each repaint only converts the next
        // stored string and shows bufferImage, if present, on black.
        if (decodeKey < 1) {
            // decode one stored string per repaint
            if (checksum < 20) {
                // checksum works as the index here, so decodedStrings needs at least 20 entries.
                // Each entry is replaced in place and the index moves on, so no entry is converted
                // twice.
                decodedStrings[checksum] = decodeString(decodedStrings[checksum]);
                checksum++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            if (bufferImage != null) {
                // Anchor 3 is HCENTER plus VCENTER, so the image's centre lands on the screen's
                // centre.
                g.drawImage(bufferImage, getWidth() / 2, getHeight() / 2, 3);
            }
        } else if (this.ready) {
            g.setColor(0, 0, 0);
            // All screens below assume exactly 240x320 and do not scale to getWidth or getHeight.
            g.fillRect(0, 0, 240, 320);
            switch (this.phase) {
                case 0:
                    // A cursor from 0 to 8 shows images[0] and 9 to 19 shows images[1]. At 20 or
                    // more only the black fill remains.
                    if (this.cursor < 9) {
                        g.drawImage(this.images[0], 0, 138, 0);
                        break;
                    } else if (this.cursor < 20) {
                        g.drawImage(this.images[1], 0, 138, 0);
                        break;
                    }
                    break;
                case 1:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(this.images2[0], 11, this.cursor + 102, 0);
                    g.drawImage(this.images2[1], 133, 139, 0);
                    // The marker steps 36 pixels per choice. For example, choice 0 puts it at
                    // x=139 and choice 2 at x=211.
                    g.drawImage(this.images2[2], (this.choice * 36) + 139, 162, 0);
                    break;
                case 2:
                    g.drawImage(this.menuBack, 0, 0, 0);
                    // Entry 2 is swapped for menuImages[7] when autoplay is off, so menuImages
                    // needs at least 8 entries.
                    if (this.cgIndex != 2 || this.autoplay) {
                        g.drawImage(this.menuImages[this.cgIndex], 69, 279, 0);
                    } else {
                        g.drawImage(this.menuImages[7], 69, 279, 0);
                    }
                    // The two arrows move outward as cursor grows. At cursor 0 they sit at x=30
                    // and x=198, and at cursor 5 at x=25 and x=203.
                    g.drawImage(this.aImages[0], 30 - this.cursor, 283, 0);
                    g.drawImage(this.aImages[1], this.cursor + 198, 283, 0);
                    break;
                case 3:
                    g.setFont(this.font);
                    if (this.background != null) {
                        g.drawImage(this.background, 0, 0, 0);
                    }
                    if (!this.choosing) {
                        drawDialogBox(g);
                    } else {
                        drawChoices(g);
                    }
                    // The corner icons show only when no overlay is up: no choice list, no menu,
                    // no saving box and no dialog.
                    if (!(this.choosing || dialogOpen || this.busy2 || this.dialog != null)) {
                        g.drawImage(this.iconImages[0], 0, 320 - this.iconImages[0].getHeight(), 0);
                        // The right icon is hidden for frameCounter 100 to 102 and 104 to 106.
                        // These are the same values paintDialog turns into cgStep 100 to 105.
                        if (!(this.frameCounter == 100 || this.frameCounter == 101 || this.frameCounter == 102 || this.frameCounter == 104 || this.frameCounter == 105 || this.frameCounter == 106)) {
                            g.drawImage(this.iconImages[1], 240 - this.iconImages[1].getWidth(), 320 - this.iconImages[1].getHeight(), 0);
                        }
                    }
                    if (dialogOpen) {
                        // The box is centred by the width of mcImages[0], and the other menu parts
                        // use that same offset. The marker moves 30 pixels per entry, so cgIndex 2
                        // puts it at y=156.
                        g.drawImage(this.mcImages[0], (240 - this.mcImages[0].getWidth()) / 2, 60, 0);
                        g.drawImage(this.mcImages[2], ((240 - this.mcImages[0].getWidth()) / 2) + 23, (this.cgIndex * 30) + 96, 0);
                        if (!this.autoplay) {
                            g.drawImage(this.mcImages[1], ((240 - this.mcImages[0].getWidth()) / 2) + 98, 117, 0);
                        }
                        // The help page is drawn over the menu while helpPage is set.
                        if (this.helpPage != null) {
                            g.drawImage(this.strImage, 0, 0, 0);
                            this.helpPage.drawPage(g, true);
                        }
                    }
                    if (this.busy2) {
                        g.setFont(this.bigFont);
                        g.setColor(255, 255, 255);
                        // A white box 14 by 10 pixels larger than the text is drawn first. A black
                        // box 12 by 8 larger is then drawn over it, which leaves a 1-pixel white
                        // border.
                        g.fillRect((240 - (this.bigFont.stringWidth("儲存中...") + 14)) / 2, (320 - (this.bigFont.getHeight() + 10)) / 2, this.bigFont.stringWidth("儲存中...") + 14, this.bigFont.getHeight() + 10);
                        g.setColor(0, 0, 0);
                        g.fillRect((240 - (this.bigFont.stringWidth("儲存中...") + 12)) / 2, (320 - (this.bigFont.getHeight() + 8)) / 2, this.bigFont.stringWidth("儲存中...") + 12, this.bigFont.getHeight() + 8);
                        g.setColor(155, 155, 155);
                        // The string is drawn in grey and then in white one pixel down and right,
                        // which gives a drop shadow.
                        g.drawString("儲存中...", (240 - this.bigFont.stringWidth("儲存中...")) / 2, (320 - this.bigFont.getHeight()) / 2, 0);
                        g.setColor(255, 255, 255);
                        g.drawString("儲存中...", ((240 - this.bigFont.stringWidth("儲存中...")) / 2) + 1, ((320 - this.bigFont.getHeight()) / 2) + 1, 0);
                        break;
                    }
                    break;
                case 4:
                    g.setFont(this.bigFont);
                    g.setColor(255, 255, 255);
                    // The text's right and bottom edges sit 20 pixels in from the screen corner.
                    g.drawString("LOADING...", (240 - this.bigFont.stringWidth("LOADING...")) - 20, (320 - this.bigFont.getHeight()) - 20, 0);
                    break;
                case 5:
                    this.scene.paint(g);
                    break;
                case 6:
                    g.setFont(this.bigFont);
                    g.setColor(255, 255, 255);
                    // pendingText must be non-null here, because stringWidth and drawString throw
                    // on null. paintDialog sets it only for some cgStep values; otherwise the
                    // previous text stays.
                    g.drawString(this.pendingText, (240 - this.bigFont.stringWidth(this.pendingText)) / 2, (320 - this.bigFont.getHeight()) / 2, 0);
                    break;
                case 7:
                    g.drawImage(this.cgImage, 0, 0, 0);
                    g.drawImage(this.cgBadge, 194, 295, 0);
                    break;
                case 8:
                    g.drawImage(this.endImage, 0, 0, 0);
                    break;
                case 9:
                    g.drawImage(this.strImage, 0, 0, 0);
                    this.helpPage.drawPage(g, true);
                    break;
                case 10:
                    // cgIndex must be a valid index into cgUnlocked. An unlocked entry with a null
                    // cgImage shows only the arrows.
                    if (this.cgUnlocked[this.cgIndex]) {
                        if (this.cgImage != null) {
                            g.drawImage(this.cgImage, 0, 0, 0);
                            g.drawImage(this.cgBadge, 194, 295, 0);
                        }
                    } else {
                        g.setFont(this.bigFont);
                        g.setColor(125, 125, 125);
                        g.drawString("暫無圖片", (240 - this.bigFont.stringWidth("暫無圖片")) / 2, (320 - this.bigFont.getHeight()) / 2, 0);
                        g.setColor(255, 255, 255);
                        g.drawString("暫無圖片", ((240 - this.bigFont.stringWidth("暫無圖片")) / 2) + 1, ((320 - this.bigFont.getHeight()) / 2) + 1, 0);
                    }
                    g.drawImage(this.aImages[0], 0, 200, 0);
                    g.drawImage(this.aImages[1], 240 - this.aImages[1].getWidth(), 200, 0);
                    break;
                default:
                    break;
            }
            // This runs after every screen while ready is true. The dialog therefore overlays the
            // current phase, and its finishing changes state during a paint.
            paintDialog(g);
        }
    }

    /**
     * Choice rows start at y=217 and are spaced font height plus 3. Each row is clipped to a
     * 135-pixel box at x=60, so long texts are cut at x=195.
     */
    private void drawChoices(Graphics g) {
        g.drawImage(this.diaBackRed2, 0, 320 - this.diaBackRed2.getHeight(), 0);
        g.setColor(3215873);
        g.setFont(this.font);

        int i;
        for(i = 0; i < this.choiceCount; ++i) {
            if(this.choiceIndex == i) {
                // the selected choice scrolls horizontally inside its box
                g.setClip(60, 217 + i * (this.font.getHeight() + 3) - 3, 135, this.font.getHeight() + 3);
                g.drawString(this.choices[i], 60 - this.keyRepeat, 217 + i * (this.font.getHeight() + 3), 0);
                // The full-screen clip is restored so the next row and later drawing are not cut
                // to this row.
                g.setClip(0, 0, 240, 320);
                // The selected text moves 2 pixels left per repaint. Once the offset reaches the
                // string width, it resets to -130, so the text comes back in from x=190. For a
                // 100-pixel string the offset runs 0, 2, ..., 98, then 100 becomes -130. The
                // offset is not reset here when choiceIndex changes.
                this.keyRepeat += 2;
                if(this.keyRepeat >= this.font.stringWidth(this.choices[i])) {
                    this.keyRepeat = -130;
                }
            } else {
                g.setClip(60, 217 + i * (this.font.getHeight() + 3) - 3, 135, this.font.getHeight() + 3);
                g.drawString(this.choices[i], 60, 217 + i * (this.font.getHeight() + 3), 0);
                g.setClip(0, 0, 240, 320);
            }
        }

        g.setColor(255, 0, 0);
        // The red frame and the titleA1 pointer both use the row position of choiceIndex, so they
        // follow the selection.
        g.drawRect(60, 217 + this.choiceIndex * (this.font.getHeight() + 3) - 3, 135, this.font.getHeight() + 3);
        g.drawImage(this.titleA1, 10, 217 + this.choiceIndex * (this.font.getHeight() + 3), 0);
    }

    /**
     * The portrait is drawn back to front. portraitKind 0 to 4 pairs with clothId values in the
     * hundreds: 100s for kind 0 up to 500s for kind 4. Any other pairing draws no portrait, but
     * the box and text are still drawn. frames needs up to 3 entries, depending on the variant.
     */
    private void drawDialogBox(Graphics g) {
        if(this.backgroundImage != null) {
            if(this.portraitKind == 0) {
                if(this.clothId == 100) {
                    g.drawImage(this.backgroundImage, 85, 4, 0);
                    g.drawImage(this.frames[0], 116, 70, 0);
                    g.drawImage(this.frames[1], 86, 63, 0);
                    g.drawImage(this.foregroundImage, 152, 20, 0);
                } else if(this.clothId == 101) {
                    g.drawImage(this.backgroundImage, 85, 4, 0);
                    g.drawImage(this.frames[0], 116, 70, 0);
                    g.drawImage(this.foregroundImage, 152, 20, 0);
                }
            } else if(this.portraitKind == 1) {
                if(this.clothId == 200) {
                    g.drawImage(this.backgroundImage, 109, 16, 0);
                    // In this variant frames[2] takes the spot that the next variant gives to
                    // frames[0], so the frame order differs per clothId.
                    g.drawImage(this.frames[2], 111, 143, 0);
                    g.drawImage(this.frames[0], 124, 75, 0);
                    g.drawImage(this.frames[1], 109, 16, 0);
                    g.drawImage(this.foregroundImage, 139, 36, 0);
                } else if(this.clothId == 201) {
                    g.drawImage(this.backgroundImage, 109, 16, 0);
                    g.drawImage(this.frames[0], 111, 143, 0);
                    g.drawImage(this.frames[1], 124, 75, 0);
                    g.drawImage(this.foregroundImage, 139, 36, 0);
                } else if(this.clothId == 202) {
                    g.drawImage(this.backgroundImage, 109, 16, 0);
                    g.drawImage(this.frames[1], 125, 103, 0);
                    g.drawImage(this.frames[0], 111, 143, 0);
                    g.drawImage(this.foregroundImage, 139, 36, 0);
                }
            } else if(this.portraitKind == 2) {
                if(this.clothId == 300) {
                    g.drawImage(this.backgroundImage, 109, 19, 0);
                    g.drawImage(this.frames[0], 119, 137, 0);
                    g.drawImage(this.frames[1], 115, 80, 0);
                    g.drawImage(this.frames[2], 117, 19, 0);
                    g.drawImage(this.foregroundImage, 144, 41, 0);
                } else if(this.clothId == 301) {
                    g.drawImage(this.backgroundImage, 109, 19, 0);
                    g.drawImage(this.frames[0], 119, 137, 0);
                    g.drawImage(this.frames[1], 115, 80, 0);
                    g.drawImage(this.foregroundImage, 144, 41, 0);
                } else if(this.clothId == 302) {
                    g.drawImage(this.backgroundImage, 109, 19, 0);
                    g.drawImage(this.frames[0], 135, 106, 0);
                    g.drawImage(this.frames[1], 119, 137, 0);
                    g.drawImage(this.foregroundImage, 144, 41, 0);
                } else if(this.clothId == 303) {
                    g.drawImage(this.backgroundImage, 109, 19, 0);
                    g.drawImage(this.frames[0], 135, 106, 0);
                    g.drawImage(this.foregroundImage, 144, 41, 0);
                }
            } else if(this.portraitKind == 3) {
                if(this.clothId == 400) {
                    g.drawImage(this.backgroundImage, 119, 12, 0);
                    g.drawImage(this.frames[0], 149, 125, 0);
                    g.drawImage(this.frames[1], 152, 70, 0);
                    g.drawImage(this.frames[2], 119, 12, 0);
                    g.drawImage(this.foregroundImage, 175, 44, 0);
                } else if(this.clothId == 401) {
                    g.drawImage(this.backgroundImage, 119, 12, 0);
                    g.drawImage(this.frames[0], 149, 125, 0);
                    g.drawImage(this.frames[1], 152, 70, 0);
                    g.drawImage(this.foregroundImage, 175, 44, 0);
                } else if(this.clothId == 402) {
                    g.drawImage(this.backgroundImage, 119, 12, 0);
                    g.drawImage(this.frames[0], 161, 94, 0);
                    g.drawImage(this.frames[1], 149, 125, 0);
                    g.drawImage(this.foregroundImage, 175, 44, 0);
                }
            } else if(this.portraitKind == 4) {
                if(this.clothId == 500) {
                    g.drawImage(this.backgroundImage, 107, 21, 0);
                    g.drawImage(this.frames[0], 129, 120, 0);
                    g.drawImage(this.frames[1], 115, 82, 0);
                    g.drawImage(this.frames[2], 107, 21, 0);
                    g.drawImage(this.foregroundImage, 135, 39, 0);
                } else if(this.clothId == 501) {
                    g.drawImage(this.backgroundImage, 107, 21, 0);
                    g.drawImage(this.frames[0], 129, 120, 0);
                    g.drawImage(this.frames[1], 115, 82, 0);
                    g.drawImage(this.foregroundImage, 135, 39, 0);
                } else if(this.clothId == 502) {
                    g.drawImage(this.backgroundImage, 107, 21, 0);
                    g.drawImage(this.frames[0], 131, 100, 0);
                    g.drawImage(this.frames[1], 129, 120, 0);
                    g.drawImage(this.foregroundImage, 135, 39, 0);
                }
            }
        }

        // The box image is drawn after the subtitle, so any overlap ends up under the box.
        drawSubtitle(g, 0, 211);
        g.drawImage(this.diaBackRed, 0, 320 - this.diaBackRed.getHeight(), 0);
        // The clip runs from y=260 past the bottom edge, so typed text shows only in the lower
        // band of the box.
        g.setClip(0, 260, 240, 73);
        if(this.lines != null) {
            // lineIndex must be a valid index into lines. Rows are spaced font height plus 3.
            this.drawTypedText(g, this.lines[this.lineIndex], 12, 260, this.charWidth, this.font.getHeight() + 3);
        }
        g.setClip(0, 0, 240, 320);
    }

    // once the current dialog has finished, switch to the state it leads to
    private void paintDialog(Graphics g) {
        // The dialog stays open until it reports finished. The next state is then chosen by
        // frameCounter.
        if(this.dialog != null) {
            this.dialog.paint(g);
            if(this.dialog.finished) {
                // Values 0 to 20 go to phase 3 with cgStep equal to frameCounter. Of those, 1, 6,
                // 9, 12, 15 and 18 also drop the scene. 100 to 102 keep their number as cgStep,
                // but 104 to 106 map to cgStep 103 to 105.
                switch(this.frameCounter) {
                    case 0:
                        this.endingSeen = false;
                        this.cgStep = 0;
                        this.cgIndex = 0;
                        this.lineIndex = 0;
                        this.phase = 3;
                        // loadStateImages runs after phase and the counters are set, as in every
                        // branch.
                        this.loadStateImages();
                        break;
                    case 1:
                        this.endingSeen = false;
                        if(this.scene != null) {
                            // The scene is released and cleared before phase leaves 5. Phase 5 and
                            // keyReleased are the only users of scene shown, and both expect it
                            // non-null.
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 1;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 2:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 2;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 3:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 3;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 4:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 4;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 5:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 5;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 6:
                        this.endingSeen = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 6;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 7:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 7;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 8:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 8;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 9:
                        this.endingSeen = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 9;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 10:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 10;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 11:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 11;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 12:
                        this.endingSeen = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 12;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 13:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 13;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 14:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 14;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 15:
                        this.endingSeen = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 15;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 16:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 16;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 17:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 17;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 18:
                        this.endingSeen = false;
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 18;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 19:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 19;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 20:
                        this.endingSeen = false;
                        this.lineIndex = 0;
                        this.cgStep = 20;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    // Value 30 returns to the menu in phase 2. lineIndex and cgStep are kept.
                    case 30:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }
                        this.cgIndex = 0;
                        this.phase = 2;
                        this.loadStateImages();
                        break;
                    // Values 50 to 55 all lead to the same loading state. The value itself is not
                    // kept anywhere.
                    case 50:
                        this.cursor = 0;
                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 51:
                        this.cursor = 0;
                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 52:
                        this.cursor = 0;
                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 53:
                        this.cursor = 0;
                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 54:
                        this.cursor = 0;
                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 55:
                        this.cursor = 0;
                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 4;
                        this.loadStateImages();
                        break;
                    case 100:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 100;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 101:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 101;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 102:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 102;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 104:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 103;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 105:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 104;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    case 106:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.lineIndex = 0;
                        this.cgStep = 105;
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    // Only cgStep 7, 9, 10, 13 and 16 set new text. Any other cgStep shows
                    // whatever pendingText held before, which must not be null.
                    case 200:
                        if(this.cgStep == 7) {
                            this.pendingText = "次日早晨";
                        } else if(this.cgStep == 9) {
                            this.pendingText = "次日清晨";
                        } else if(this.cgStep == 10) {
                            this.pendingText = "次日";
                        } else if(this.cgStep == 13) {
                            this.pendingText = "兩天後";
                        } else if(this.cgStep == 16) {
                            this.pendingText = "暑假的尾聲";
                        }

                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 6;
                        this.loadStateImages();
                        break;
                    case 300:
                        this.lineIndex = 0;
                        this.cgIndex = 0;
                        this.phase = 7;
                        this.loadStateImages();
                        break;
                    case 350:
                        if(this.scene != null) {
                            this.scene.release();
                            this.scene = null;
                        }

                        this.cgIndex = 0;
                        this.phase = 8;
                        this.loadStateImages();
                        break;
                    // Value 400 goes back to the story screen without resetting cgStep or
                    // lineIndex, so the text continues where it was.
                    case 400:
                        this.cgIndex = 0;
                        this.phase = 3;
                        this.loadStateImages();
                        break;
                    default:
                        break;
                }

                // The dialog is cleared for every finished dialog. A frameCounter with no case
                // therefore only closes the dialog and leaves phase unchanged.
                this.dialog = null;
            }
        }

    }
}
