public final class GameScene {

    public GameCanvas game;
    private DialogBox dialog;
    Camera actor;
    int frame;
    int posX;
    int posY;
    int boxWidth;
    int[][] spritePositions;
    Actor[] sprites;
    boolean messageShown;
    String[] messages;
    int[] flags;
    public int eventId;
    public int[][] collisionMap;

    private void checkBoxEvent() {
        // flags[0] goes from 0 to 1 here, so this dialogue plays once. If the tile check below
        // also matches in the same call, its messages replace these.
        if (actor.getDirection() == 2 && hasMatchAbove(4) && this.game.frameCounter == 52 && this.flags[0] == 0) {
            this.messages = new String[]{"{夏月}這次要找的東西真簡單啊！！就在這櫥櫃裏！！哈哈這測驗真是手到擒來啊！！", "夏月從櫥櫃裏取出一個精美的盒子，但是盒子同樣被鎖住了。", "{夏月}不是吧！！又是個帶鎖的盒子！怎麼我外公以前是幹鎖匠起家的嗎！！"};
            // Only the line at lineIndex goes through extractSpeaker; the other entries keep their
            // "{...}" prefix.
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
            this.flags[0] = 1;
        }
        // Needs posY of at least 4 and posX/4+3 inside the row. Among the four cells of the row
        // above, each neighbouring pair must hold a 6, so cells 1 and 2 both being 6 is enough.
        if ((this.collisionMap[this.posY / 4 - 1][this.posX / 4] == 6 || this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 6) && (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 6 || this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 6) && (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 6 || this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 3] == 6) && this.actor.getDirection() == 2 && this.game.frameCounter == 52) {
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

    private void checkRoomEvent() {
        Object o = null;
        // When this returns true, no room event runs at all.
        if (GameCanvas.checksum7Failed()) {
            return;
        }
        if (this.actor.getDirection() == 2) {
            if (this.hasMatchAbove(7)) {
                if (this.game.frameCounter == 50) {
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
            else if (this.hasMatchAbove(10)) {
                this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
        else if (this.actor.getDirection() == 0) {
            if (this.hasMatchBelow(10)) {
                this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
        else if (this.actor.getDirection() == 4) {
            if (this.hasMatchLeft(8)) {
                if (this.game.frameCounter == 50) {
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
            else if (this.hasMatchLeft(10)) {
                this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
                this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
                this.messageShown = true;
            }
        }
        else if (this.actor.getDirection() == 6 && this.hasMatchRight(10)) {
            this.messages = new String[]{"{夏月}這東西怎麼看都沒什麼用，應該和要找的東西扯不上半點關係！"};
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
        }
        // Checked after the direction branches, so a match here overwrites any messages set above.
        if ((this.collisionMap[this.posY / 4 - 1][this.posX / 4] == 9 || this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 9) && (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 1] == 9 || this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 9) && (this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 2] == 9 || this.collisionMap[this.posY / 4 - 1][this.posX / 4 + 3] == 9) && this.actor.getDirection() == 2) {
            this.messages = new String[]{"{夏月}這怎麼找啊！這麼大個屋子，就沒點提示嗎？？", "{時璃}其實老爺的提示已經很明瞭了，東西就在這房間的大廳裏，大廳就這麼大，就是完全找一遍也用不了多少時間吧！！", "{夏月}沒有的事！這麼大的屋子，要找起來非得累吐了血！！", "{時璃}那就得少爺你自己努力了，要麼不要老爺的財產，要麼就找找看吧！！"};
            this.messages[this.game.lineIndex] = this.extractSpeaker(this.messages[this.game.lineIndex]);
            this.messageShown = true;
        }
    }

    private void checkBedEvent() {
        if (this.actor.getDirection() == 2 && this.hasMatchAbove(3)) {
            // Any frameCounter other than 55 gives only the locked message.
            if (this.game.frameCounter != 55) {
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
}
