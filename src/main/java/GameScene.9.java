public final class GameScene {

    public GameCanvas game;
    int frame;

    int posX, posY;
    int boxWidth;

    public int[][] collisionMap;

    // Each check tests the four map cells next to one side of the 4x4-cell block at (posX, posY).
    private boolean hasMatchAbove(int id) {
        boolean match = false;
        // Rows are indexed before columns. A posY under 4 gives row -1, so the lookup throws
        // ArrayIndexOutOfBoundsException.
        if (collisionMap[posY / 4 - 1][posX / 4 + 0] == id
                && collisionMap[posY / 4 - 1][posX / 4 + 1] == id
                && collisionMap[posY / 4 - 1][posX / 4 + 2] == id
                && collisionMap[posY / 4 - 1][posX / 4 + 3] == id) {
            match = true;
        }
        return match;
    }

    private boolean hasMatchBelow(int id) {
        boolean match = false;
        // The row posY / 4 + 4 must be below collisionMap.length, so the block's bottom row cannot
        // be the map's last row.
        if (collisionMap[posY / 4 + 4][posX / 4 + 0] == id
                && collisionMap[posY / 4 + 4][posX / 4 + 1] == id
                && collisionMap[posY / 4 + 4][posX / 4 + 2] == id
                && collisionMap[posY / 4 + 4][posX / 4 + 3] == id) {
            match = true;
        }
        return match;
    }

    private boolean hasMatchLeft(int id) {
        boolean match = false;
        // A posX under 4 gives column -1 and throws.
        if (collisionMap[posY / 4 + 0][posX / 4 - 1] == id
                && collisionMap[posY / 4 + 1][posX / 4 - 1] == id
                && collisionMap[posY / 4 + 2][posX / 4 - 1] == id
                && collisionMap[posY / 4 + 3][posX / 4 - 1] == id) {
            match = true;
        }
        return match;
    }

    private boolean hasMatchRight(int id) {
        boolean match = false;
        // For example, posX 10 gives column 2, so the block spans columns 2 to 5 and column 6 is
        // tested.
        if (collisionMap[posY / 4 + 0][posX / 4 + 4] == id
                && collisionMap[posY / 4 + 1][posX / 4 + 4] == id
                && collisionMap[posY / 4 + 2][posX / 4 + 4] == id
                && collisionMap[posY / 4 + 3][posX / 4 + 4] == id) {
            match = true;
        }
        return match;
    }

}
